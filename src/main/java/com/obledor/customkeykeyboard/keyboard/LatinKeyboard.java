package com.obledor.customkeykeyboard.keyboard;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.view.inputmethod.EditorInfo;

import com.obledor.customkeykeyboard.LanguageManager;
import com.obledor.customkeykeyboard.R;
import com.obledor.customkeykeyboard.manager.KeyMaster;
import com.obledor.customkeykeyboard.util.Constants;
import com.obledor.customkeykeyboard.util.InputTypeUtil;
import com.obledor.customkeykeyboard.util.StringUtil;

/**
 * The letters keyboard of language 1 or 2, from the Keyboard XML of the language's layout. The
 * number row shows when the setting is on or the field is a password. On the bottom row, URI
 * fields get "/" in place of "," and ".com" in place of the emoji key; email fields get "@" in
 * place of ",".
 */
@SuppressWarnings("deprecation")
public class LatinKeyboard extends Keyboard {

    private Key mEnterKey;

    public LatinKeyboard(Context context, int index, boolean isBrowserUri, boolean isEmailInput,
            boolean isPasswordField) {
        super(context, LanguageManager.getKeyboardLayoutResId(
                        KeyMaster.getKeyboardLayout(KeyMaster.getLocaleString(index))),
                KeyMaster.getShowNumberRow() || isPasswordField ? R.id.kb_mode_number_row : 0);
        for (Key key : getKeys()) {
            if (key.codes[0] == '\n') {
                mEnterKey = key;
            } else if (key.codes[0] == ',' && (isBrowserUri || isEmailInput)) {
                setKeyText(key, isBrowserUri ? "/" : "@");
            } else if (key.codes[0] == Constants.EMOJI_KEYCODE && isBrowserUri) {
                setKeyText(key, ".com");
            }
        }
    }

    /**
     * A key that types the given text: all its characters are the key's codes.
     */
    private static void setKeyText(Key key, String text) {
        key.label = text;
        key.codes = StringUtil.convertStringToUnicodeInt(text);
    }

    /**
     * Labels the enter key with the editor's action (Go, Search, Send, Next, Done), or "Enter" when
     * enter inserts a newline, and redraws the view.
     */
    public void switchKeyboardIcons(int imeOptions, LatinKeyboardView view) {
        if (mEnterKey == null) return;
        int label = R.string.key_enter;
        if ((imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) == 0) {
            switch (InputTypeUtil.getImeAction(imeOptions)) {
                case EditorInfo.IME_ACTION_GO: label = R.string.key_go; break;
                case EditorInfo.IME_ACTION_SEARCH: label = R.string.key_search; break;
                case EditorInfo.IME_ACTION_SEND: label = R.string.key_send; break;
                case EditorInfo.IME_ACTION_NEXT: label = R.string.key_next; break;
                case EditorInfo.IME_ACTION_DONE: label = R.string.key_done; break;
            }
        }
        mEnterKey.label = view.getResources().getString(label);
        view.invalidateAllKeys();
    }
}
