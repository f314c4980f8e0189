package com.obledor.customkeykeyboard.dictionary;

import com.obledor.customkeykeyboard.util.Constants;

/**
 * One key press fed to the WordComposer: the character it types and the code of its key
 * (Constants.DELETE_KEYCODE for backspace).
 */
public class Event {

    public final int mCodePoint;
    public final int mKeyCode;

    public Event(int codePoint, int keyCode) {
        mCodePoint = codePoint;
        mKeyCode = keyCode;
    }

    public boolean isDelete() {
        return mKeyCode == Constants.DELETE_KEYCODE;
    }
}
