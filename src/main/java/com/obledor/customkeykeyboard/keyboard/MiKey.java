package com.obledor.customkeykeyboard.keyboard;

import com.obledor.customkeykeyboard.util.StringUtil;

import java.util.Collections;
import java.util.List;

/**
 * A key of the keyboard layouts: the code it types, its label and its back keys, the keys a long
 * press offers. A back key is a MiKey too, with no back keys of its own.
 */
public class MiKey {
    public final int mCode;
    public final String mLabel;
    public final List<MiKey> mBackKeys;

    public MiKey(int code, List<MiKey> backKeys) {
        mCode = code;
        mLabel = StringUtil.convertUnicodeIntToString(code);
        mBackKeys = backKeys;
    }

    public MiKey(int code) {
        this(code, Collections.emptyList());
    }
}
