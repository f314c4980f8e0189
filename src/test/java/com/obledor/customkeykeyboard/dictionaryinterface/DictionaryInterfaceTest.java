/*
 * Checks suggestion, correction and learning through DictionaryInterface: typed or swiped letters
 * go into its word composer, getSuggestions hands a SuggestedWords to a callback, and the helpers
 * apply the threshold test SuggestionsManager uses to pick an auto-correction. Each test starts
 * from fresh TestProvider tables, so any user dictionary word or contact seen here was added by
 * the test itself. History learning is checked across new instances, which read back what an
 * earlier instance saved.
 */
package com.obledor.customkeykeyboard.dictionaryinterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.provider.ContactsContract;
import android.provider.UserDictionary;


import com.obledor.customkeykeyboard.SuggestionBar;
import com.obledor.customkeykeyboard.dictionary.SuggestedWords;
import com.obledor.customkeykeyboard.manager.SuggestionsManager;
import com.obledor.customkeykeyboard.util.DictionaryUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The suggestion engine's rules, through DictionaryInterface as SoftKeyboard and
 * SuggestionsManager use it (English, the qwerty layout).
 */
@RunWith(RobolectricTestRunner.class)
public class DictionaryInterfaceTest {

    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // Runs before each test so the user dictionary and contacts tables start empty.
        TestProvider.install();
    }

    /** Answers synchronously, as SuggestionsManager.getSuggestions expects. */
    private static SuggestedWords suggest(DictionaryInterface dict, String typed) {
        // A one-element array lets the lambda store the result; it is read right after the call,
        // which works only because the callback has already run.
        final SuggestedWords[] result = new SuggestedWords[1];
        dict.clearWordComposer();
        dict.addString(typed);
        dict.getSuggestions(true, words -> result[0] = words);
        return result[0];
    }

    /** SuggestionsManager's rule: index 1 auto-corrects when its score passes the threshold. */
    private static String autoCorrection(SuggestedWords words, int threshold) {
        // Index 0 holds the typed word itself, so the candidate is index 1; with fewer than two
        // entries, no auto-correct flag or a score at or below the threshold, the answer is the
        // empty string.
        return words.mWillAutoCorrect && words.size() > 1 && words.getInfo(1).mScore > threshold
                ? words.getWord(1) : "";
    }

    private static String typedAutoCorrection(DictionaryInterface dict, String typed) {
        return autoCorrection(suggest(dict, typed), DictionaryInterface.mAutoCorrectionScoreThreshold);
    }

    /**
     * Next-word predictions with nothing typed: the composer is cleared and entries whose
     * mKindAndFlags is 0 are skipped, like the typed-word entry the first test shows carrying 0.
     */
    private static List<String> predictions(DictionaryInterface dict) {
        final List<String> words = new ArrayList<>();
        dict.clearWordComposer();
        dict.getSuggestions(false, result -> {
            for (int i = 0; i < result.size(); i++) {
                if (result.getInfo(i).mKindAndFlags != 0) words.add(result.getWord(i));
            }
        });
        return words;
    }

    @Test
    public void typedWordsAreCorrectedOnlyWhenMisspelled() {
        DictionaryInterface dict = new DictionaryInterface(mApp, 1, false);
        SuggestedWords words = suggest(dict, "thw");
        assertEquals("thw", words.getWord(0));
        assertEquals(0, words.getInfo(0).mKindAndFlags);
        // w lies next to e on the layout; z doesn't, so "thz" is left alone
        assertEquals("the", typedAutoCorrection(dict, "thw"));
        assertEquals("", typedAutoCorrection(dict, "thz"));
        assertEquals("hello", typedAutoCorrection(dict, "helo"));
        assertEquals("Thanks", typedAutoCorrection(dict, "Thnaks"));
        // Correct words, also capitalized, are kept
        assertFalse(suggest(dict, "help").mWillAutoCorrect);
        assertFalse(suggest(dict, "Hello").mWillAutoCorrect);
        // Backspace edits the composed word
        dict.clearWordComposer();
        dict.addString("helpx");
        // Backspace takes the x off, leaving the correct "help", which is not corrected.
        dict.addBackspace();
        final boolean[] corrects = new boolean[1];
        dict.getSuggestions(true, result -> corrects[0] = result.mWillAutoCorrect);
        assertFalse(corrects[0]);
        // Through SuggestionsManager: an empty word leaves no correction of the word before it
        SuggestionsManager manager = new SuggestionsManager(new SuggestionBar(mApp, null));
        manager.getSuggestions(dict, "helo", false, false);
        assertEquals("hello", manager.getAutoCorrectWord());
        manager.getSuggestions(dict, "", false, false);
        assertEquals("", manager.getAutoCorrectWord());
    }

    @Test
    public void swipePathResolvesToTheWordItPasses() {
        DictionaryInterface dict = new DictionaryInterface(mApp, 1, false);
        // The letters trace a swipe that passes h, e, l and o in that order.
        SuggestedWords words = suggest(dict, "hgtrewsdfghjklo");
        assertEquals("hello",
                autoCorrection(words, DictionaryInterface.mSwipeAutoCorrectionScoreThreshold));
        // The same letters typed are not replaced
        assertEquals("", autoCorrection(words, DictionaryInterface.mAutoCorrectionScoreThreshold));
    }

    @Test
    public void historyLearnsPredictsSurvivesRestartAndUnlearns() {
        DictionaryInterface dict = new DictionaryInterface(mApp, 1, false);
        // zorbix is saved right after coffee, so it is learned as a word that follows coffee.
        dict.saveWord("coffee");
        dict.saveWord("zorbix");
        dict.reset();
        dict.saveWord("coffee");
        // With coffee saved again as the last word, zorbix is its only prediction.
        assertEquals(List.of("zorbix"), predictions(dict));
        // A learned word is kept as typed, not corrected.
        assertFalse(suggest(dict, "zorbix").mWillAutoCorrect);

        // A new instance reads the learned history back, so it survives a restart.
        DictionaryInterface restarted = new DictionaryInterface(mApp, 1, false);
        restarted.saveWord("coffee");
        assertEquals(List.of("zorbix"), predictions(restarted));
        SuggestedWords words = suggest(restarted, "zorbic");
        assertEquals("zorbix", words.getWord(1));
        // The candidate comes from the history dictionary.
        assertEquals("history", words.getInfo(1).mSourceDict.mDictType);

        // Removing the word ends its prediction and its use as a correction, and a later instance
        // does not bring it back.
        restarted.removeWordFromUserHistory("zorbix");
        assertTrue(predictions(restarted).isEmpty());
        words = suggest(restarted, "zorbic");
        // Either only the typed word is left or the candidate is another word.
        assertTrue(words.size() == 1 || !words.getWord(1).equals("zorbix"));
        DictionaryInterface again = new DictionaryInterface(mApp, 1, false);
        again.saveWord("coffee");
        assertTrue(predictions(again).isEmpty());
    }

    @Test
    public void userDictionaryShortcutsAndContactNames() {
        DictionaryInterface dict = new DictionaryInterface(mApp, 1, false);
        // Shortcuts apply only in the keyboard's locale: the en_US entry expands, the fr_FR one
        // gives the empty string.
        UserDictionary.Words.addWord(mApp, "on my way", 250, "omw", Locale.US);
        UserDictionary.Words.addWord(mApp, "bonjour", 250, "bj", Locale.FRANCE);
        assertEquals("on my way", dict.getExpandedShortcutText("omw"));
        assertEquals("", dict.getExpandedShortcutText("bj"));

        // Added through DictionaryUtil with the dictionary, which then suggests it from its "user"
        // source.
        DictionaryUtil.addWordToUserDictionary(mApp, "Quaxly", dict);
        SuggestedWords words = suggest(dict, "Quaxlu");
        assertEquals("Quaxly", words.getWord(1));
        assertEquals("user", words.getInfo(1).mSourceDict.mDictType);
        // Removed under the dictionary's own locale string, after which the misspelling is no
        // longer corrected.
        DictionaryUtil.removeWordFromUserDictionary(mApp, "Quaxly", dict.mLocaleStr);
        assertEquals("", typedAutoCorrection(dict, "Quaxlu"));

        ContentValues contact = new ContentValues();
        // The Contacts URI's first segment is "contacts", so the row lands in TestProvider's
        // contacts table with only a display name.
        contact.put(ContactsContract.Contacts.DISPLAY_NAME, "Marguerite Okafor");
        mApp.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, contact);
        // Contact names only with the setting on and the permission granted
        assertEquals("", typedAutoCorrection(new DictionaryInterface(mApp, 1, true), "Okafir"));
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Permission granted but the third constructor argument false: still no contact
        // correction.
        assertEquals("", typedAutoCorrection(new DictionaryInterface(mApp, 1, false), "Okafir"));
        // With both, the surname is corrected from the "contacts" source.
        words = suggest(new DictionaryInterface(mApp, 1, true), "Okafir");
        assertEquals("Okafor", autoCorrection(words, DictionaryInterface.mAutoCorrectionScoreThreshold));
        assertEquals("contacts", words.getInfo(1).mSourceDict.mDictType);
    }
}
