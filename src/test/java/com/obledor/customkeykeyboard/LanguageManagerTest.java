/*
 * Under Robolectric, stores English and German as the first two language slots in the common
 * preferences. It then checks LanguageManager's back keys for each slot: row count, front labels
 * per row, the keys stored behind a key, and the language icon name. For English it also checks
 * that the front keys match exactly the character keys of the slot's Keyboard layout resource.
 */
package com.obledor.customkeykeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.inputmethodservice.Keyboard;

import org.robolectric.RuntimeEnvironment;

import com.obledor.customkeykeyboard.keyboard.MiKey;
import com.obledor.customkeykeyboard.manager.KeyMaster;
import com.obledor.customkeykeyboard.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class LanguageManagerTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Concatenates the labels of a row's keys; the English top row gives "qwertyuiop".
     */
    private static String frontLabels(List<MiKey> row) {
        StringBuilder labels = new StringBuilder();
        for (MiKey key : row) {
            labels.append(key.mLabel);
        }
        return labels.toString();
    }

    /** The character keys of language 1's layout (no number row) are the front keys of its back keys. */
    private void assertBackKeysMatchLayout(ArrayList<ArrayList<MiKey>> backKeys) {
        // Collects the code of every front key across all rows, as a set.
        Set<Integer> fronts = new HashSet<>();
        for (List<MiKey> row : backKeys) {
            for (MiKey key : row) {
                fronts.add(key.mCode);
            }
        }
        // Always uses slot 1's layout, whatever back keys are passed in, so it fits only the first
        // language.
        int layoutId = KeyMaster.getKeyboardLayout(KeyMaster.getLocaleString(1));
        Keyboard keyboard = new Keyboard(mContext, LanguageManager.getKeyboardLayoutResId(layoutId));
        Set<Integer> characters = new HashSet<>();
        for (Keyboard.Key key : keyboard.getKeys()) {
            // Codes above the space character are characters; space and the negative control codes
            // are left out.
            if (key.codes[0] > ' ') {
                characters.add(key.codes[0]);
            }
        }
        assertEquals(characters, fronts);
        // The number row shows only in the number-row mode.
        assertEquals(keyboard.getKeys().size() + 10, new Keyboard(mContext,
                LanguageManager.getKeyboardLayoutResId(layoutId), R.id.kb_mode_number_row).getKeys().size());
    }

    @Test
    public void backKeysFollowTheLayoutOfEachLanguage() {
        // commit() writes the preferences before the reads below, which depend on both locale
        // slots.
        mContext.getSharedPreferences(Constants.COMMON_PREF_FILE, Context.MODE_PRIVATE).edit()
                .putString("Locale1", Constants.ENGLISH).putString("Locale2", Constants.GERMAN_DE)
                .commit();

        ArrayList<ArrayList<MiKey>> english = LanguageManager.getBackKeysFromLocale(mContext, 1);
        assertEquals(4, english.size());
        assertEquals("qwertyuiop", frontLabels(english.get(0)));
        // The third top-row key, e, has 3 as its first back key, followed by the accented e's.
        assertEquals("e3éèêëę", english.get(0).get(2).mLabel + frontLabels(english.get(0).get(2).mBackKeys));
        assertEquals("EN", LanguageManager.getLanguageIconName(1));
        assertBackKeysMatchLayout(english);

        ArrayList<ArrayList<MiKey>> german = LanguageManager.getBackKeysFromLocale(mContext, 2);
        assertEquals("qwertzuiopü", frontLabels(german.get(0)));
        assertEquals("asdfghjklöä", frontLabels(german.get(1)));
        // The second back key behind s is ß.
        assertEquals('ß', german.get(1).get(1).mBackKeys.get(1).mCode);
        // Index 9 of the German second row is ö, which has no back keys.
        assertTrue(german.get(1).get(9).mBackKeys.isEmpty());
        assertEquals("DE", LanguageManager.getLanguageIconName(2));
    }
}
