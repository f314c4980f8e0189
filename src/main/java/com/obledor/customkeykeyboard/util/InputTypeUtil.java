/*
 * Decodes the bit fields of an editor's inputType and imeOptions as defined by InputType and
 * EditorInfo.
 */
package com.obledor.customkeykeyboard.util;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;

/**
 * Reads the editor's input type and IME options.
 */
public final class InputTypeUtil {

    private InputTypeUtil() {}

    public static int getImeAction(int imeOptions) {
        // Keeps only the action bits and drops the flags; for example, IME_ACTION_GO combined with
        // IME_FLAG_NO_EXTRACT_UI gives IME_ACTION_GO.
        return imeOptions & EditorInfo.IME_MASK_ACTION;
    }

    public static boolean isPasswordInputType(int inputType) {
        // Keeps the class and variation bits and drops the flags, so a text password with
        // TYPE_TEXT_FLAG_NO_SUGGESTIONS still matches. Each comparison includes the class because
        // variation values overlap: the number password variation equals TYPE_TEXT_VARIATION_URI,
        // so without the class a URL field would count as a password.
        int variation = inputType & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION);
        return variation == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                || variation == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD)
                || variation == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                || variation == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
    }
}
