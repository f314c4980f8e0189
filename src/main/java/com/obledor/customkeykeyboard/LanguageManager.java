package com.obledor.customkeykeyboard;

import android.content.Context;

import com.obledor.customkeykeyboard.keyboard.MiKey;
import com.obledor.customkeykeyboard.manager.KeyMaster;
import com.obledor.customkeykeyboard.util.Constants;
import com.obledor.customkeykeyboard.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The keyboard layout of each configured language: its Keyboard XML file, its back keys and the
 * short name shown for the language.
 */
public class LanguageManager {

    /**
     * Layout id, Keyboard XML file, back keys array. Layout ids with no row here use the first
     * row (qwerty).
     */
    private static final int[][] LAYOUTS = {
            {Constants.KB_LAYOUT_QWERTY, R.xml.kb_qwerty, R.array.back_keys_qwerty},
            {Constants.KB_LAYOUT_QWERTY_TILDE, R.xml.kb_qwerty_tilde, R.array.back_keys_qwerty_tilde},
            {Constants.KB_LAYOUT_QWERTZ, R.xml.kb_qwertz, R.array.back_keys_qwertz},
            {Constants.KB_LAYOUT_QWERTZ_GERMAN, R.xml.kb_qwertz_german, R.array.back_keys_qwertz_german},
            {Constants.KB_LAYOUT_AZERTY, R.xml.kb_azerty, R.array.back_keys_azerty},
            {Constants.KB_LAYOUT_QWERTY_DANISH, R.xml.kb_qwerty_danish, R.array.back_keys_qwerty_danish},
            {Constants.KB_LAYOUT_QWERTY_SWEDISH, R.xml.kb_qwerty_swedish, R.array.back_keys_qwerty_swedish},
            {Constants.KB_LAYOUT_NUYKEH, R.xml.kb_nuykeh, R.array.back_keys_nuykeh},
    };

    private LanguageManager() {}

    private static int[] findLayout(int layoutId) {
        for (int[] layout : LAYOUTS) {
            if (layout[0] == layoutId) {
                return layout;
            }
        }
        return LAYOUTS[0];
    }

    /**
     * The Keyboard XML file (R.xml.kb_*) of a Constants.KB_LAYOUT_* id; qwerty for an id with no
     * file of its own.
     */
    public static int getKeyboardLayoutResId(int layoutId) {
        return findLayout(layoutId)[1];
    }

    /**
     * The back keys of the layout of language 1 or 2 (KeyMaster.getLocaleString(index)), row by
     * row: in each row its character keys in order, each with the keys its long press offers.
     */
    public static ArrayList<ArrayList<MiKey>> getBackKeysFromLocale(Context context, int index) {
        int layoutId = KeyMaster.getKeyboardLayout(KeyMaster.getLocaleString(index));
        ArrayList<ArrayList<MiKey>> rows = new ArrayList<>();
        for (String rowText : context.getResources().getStringArray(findLayout(layoutId)[2])) {
            ArrayList<MiKey> row = new ArrayList<>();
            // Each word is a front key followed by its back keys.
            for (String word : rowText.split(" ")) {
                int[] codes = StringUtil.convertStringToUnicodeInt(word);
                List<MiKey> backKeys = new ArrayList<>();
                for (int i = 1; i < codes.length; i++) {
                    backKeys.add(new MiKey(codes[i]));
                }
                row.add(new MiKey(codes[0], backKeys));
            }
            rows.add(row);
        }
        return rows;
    }

    /**
     * The short name shown for language 1 or 2: its language code in capitals, e.g. "EN" for
     * en_US.
     */
    public static String getLanguageIconName(int index) {
        return KeyMaster.getLocale(KeyMaster.getLocaleString(index)).getLanguage()
                .toUpperCase(Locale.ROOT);
    }
}
