package com.obledor.customkeykeyboard.dictionaryinterface;

import android.content.Context;
import android.inputmethodservice.Keyboard;

import com.obledor.customkeykeyboard.LanguageManager;
import com.obledor.customkeykeyboard.dictionary.Event;
import com.obledor.customkeykeyboard.dictionary.KKey;
import com.obledor.customkeykeyboard.manager.KeyMaster;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The key geometry of a locale's keyboard layout, read from the layout's Keyboard XML: the
 * character keys with their bounds, the keyboard's size and its most common key size.
 */
public class KeyboardProximity {

    private final Keyboard mKeyboard;
    private final List<KKey> mKeys = new ArrayList<>();
    private final int mMostCommonKeyWidth;
    private final int mMostCommonKeyHeight;

    /**
     * @param currentLanguage the language slot (1 or 2); the layout follows the locale alone
     */
    public KeyboardProximity(Context context, int currentLanguage, String localeStr) {
        mKeyboard = new Keyboard(context,
                LanguageManager.getKeyboardLayoutResId(KeyMaster.getKeyboardLayout(localeStr)));
        Map<Integer, Integer> widths = new HashMap<>();
        Map<Integer, Integer> heights = new HashMap<>();
        for (Keyboard.Key key : mKeyboard.getKeys()) {
            // Only keys that type a character; shift, delete and the like have negative codes
            if (key.codes.length == 0 || key.codes[0] <= 0) continue;
            mKeys.add(new KKey(key.codes[0], key.x, key.y, key.width, key.height));
            count(widths, key.width);
            count(heights, key.height);
        }
        mMostCommonKeyWidth = mostCommon(widths);
        mMostCommonKeyHeight = mostCommon(heights);
    }

    private static void count(Map<Integer, Integer> counts, int value) {
        Integer count = counts.get(value);
        counts.put(value, count == null ? 1 : count + 1);
    }

    private static int mostCommon(Map<Integer, Integer> counts) {
        int best = 0;
        int bestCount = 0;
        for (Map.Entry<Integer, Integer> entry : counts.entrySet()) {
            if (entry.getValue() > bestCount) {
                best = entry.getKey();
                bestCount = entry.getValue();
            }
        }
        return best;
    }

    public int getKeyboardWidth() {
        return mKeyboard.getMinWidth();
    }

    public int getKeyboardHeight() {
        return mKeyboard.getHeight();
    }

    public int getMostCommonKeyWidth() {
        return mMostCommonKeyWidth;
    }

    public int getMostCommonKeyHeight() {
        return mMostCommonKeyHeight;
    }

    public List<KKey> getKeyList() {
        return mKeys;
    }

    /**
     * The event of a key press: the character typed (-1 for none) and the key's code.
     */
    public Event createEvent(int codePoint, int keyCode) {
        return new Event(codePoint, keyCode);
    }
}
