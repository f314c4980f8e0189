/*
 * Serves the dictionaries of one locale to Suggest and learns the user history, and
 * resetDictionaries must run first because it sets the context, locale and main dictionary that
 * every other method reads. Main word lists are cached in a static map under its own lock, so
 * instances share them. The user dictionary is read lazily: the content observer only raises
 * mUserDictionaryChanged, and updateUserDictionary (called from getDictionaries and
 * expandShortcutText) reloads it on the caller's thread. The history lives twice, in
 * mHistoryDictionary and mNextWordCounts in memory and as int entries in a preferences file, and
 * each learning or forgetting method updates both.
 */
package com.obledor.customkeykeyboard.dictionary;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.UserDictionary;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.obledor.customkeykeyboard.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The dictionaries of one language:
 * - the main word list, a raw resource of "word&lt;TAB&gt;frequency" lines per language;
 * - Android's user dictionary (words and shortcuts) for the locale, read again after it changes;
 * - the contact names, when asked for and READ_CONTACTS is granted;
 * - the user history: each learned word with how often it followed the word before it, kept in
 *   a preferences file so it survives a restart.
 */
public class DictionaryFacilitatorImpl implements DictionaryFacilitator {
    private static final String TAG = "DictionaryFacilitator";

    /**
     * The file name is the prefix, this string and the locale; for example, prefix "main" and
     * locale en_US give "mainUserHistory.en_US", so each locale keeps its own history.
     */
    private static final String HISTORY_PREF_FILE = "UserHistory.";
    /** History keys: "w TAB word" counts a word, "n TAB previous TAB word" a word after another. */
    private static final String WORD_KEY = "w\t";
    /**
     * A pair key such as "n\tthe\tcat" splits on tabs into three parts, and a word key "w\tcat"
     * into two; loadUserHistory and removeFromUserHistory tell the kinds apart by that count.
     */
    private static final String NEXT_WORD_KEY = "n\t";
    /**
     * Every part of every contact name gets this same frequency.
     */
    private static final int CONTACT_NAME_FREQUENCY = 150;

    /** Main word lists already read, shared by the dictionaries of both languages. */
    private static final Map<Locale, Dictionary> sMainDictionaries = new HashMap<>();

    private Context mContext;
    private Locale mLocale;
    private Dictionary mMainDictionary;
    private Dictionary mUserDictionary;
    private Map<String, String> mShortcuts = new HashMap<>();
    private Dictionary mContactsDictionary;
    private Dictionary mHistoryDictionary;
    /** Lower-case previous word (or the sentence-start tag) -> following word -> times seen. */
    private final Map<String, Map<String, Integer>> mNextWordCounts = new HashMap<>();
    private SharedPreferences mHistoryPrefs;
    /** Raised by the user dictionary's observer; the dictionary is read again when next used. */
    private final AtomicBoolean mUserDictionaryChanged = new AtomicBoolean(true);

    @Override
    public void resetDictionaries(Context context, Locale locale, boolean useContactsDict,
                                  boolean usePersonalizedDicts, boolean forceReloadMainDictionary,
                                  Map<String, String> additionalDictsToForce, String dictNamePrefix,
                                  DictionaryInitializationListener listener) {
        mContext = context.getApplicationContext();
        mLocale = locale;
        // The map is static and shared by every instance, so reads and writes go through one lock.
        synchronized (sMainDictionaries) {
            mMainDictionary = sMainDictionaries.get(locale);
            // A forced reload also replaces the cached list that other instances of the same
            // locale get next.
            if (mMainDictionary == null || forceReloadMainDictionary) {
                mMainDictionary = loadMainDictionary(mContext, locale);
                sMainDictionaries.put(locale, mMainDictionary);
            }
        }

        mContext.getContentResolver().registerContentObserver(UserDictionary.Words.CONTENT_URI,
                true, new ChangeObserver(mUserDictionaryChanged));
        // Raised again so the first look-up reads the user dictionary of the new locale, even when
        // the flag was cleared under the previous one.
        mUserDictionaryChanged.set(true);

        // Without the permission, or when not asked for, this stays null and getDictionaries
        // leaves it out.
        mContactsDictionary = useContactsDict && ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
                ? loadContactsDictionary() : null;

        // Cleared first so a locale change or turning personalization off drops the previous
        // history; a null mHistoryDictionary is what the history methods check to do nothing.
        mHistoryDictionary = null;
        mNextWordCounts.clear();
        if (usePersonalizedDicts) loadUserHistory(dictNamePrefix);

        if (listener != null) {
            // A read failure leaves the main dictionary empty, which reports no main dictionary.
            listener.onUpdateMainDictionaryAvailability(!mMainDictionary.getWords().isEmpty());
        }
    }

    /**
     * Every supported language has its word list; an unknown one gets the English list.
     */
    private static int getMainDictionaryResId(Locale locale) {
        // Only the language counts: pt_BR and pt_PT both read main_pt, and a language such as "ja"
        // reads main_en.
        switch (locale.getLanguage()) {
            case "es": return R.raw.main_es;
            case "pt": return R.raw.main_pt;
            case "it": return R.raw.main_it;
            case "fr": return R.raw.main_fr;
            case "de": return R.raw.main_de;
            case "nl": return R.raw.main_nl;
            case "pl": return R.raw.main_pl;
            case "sv": return R.raw.main_sv;
            case "ru": return R.raw.main_ru;
            case "fi": return R.raw.main_fi;
            case "da": return R.raw.main_da;
            case "nb": return R.raw.main_nb;
            default: return R.raw.main_en;
        }
    }

    private static Dictionary loadMainDictionary(Context context, Locale locale) {
        Dictionary dictionary = new Dictionary(Dictionary.TYPE_MAIN);
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getResources().openRawResource(getMainDictionaryResId(locale)),
                StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // "hello\t200" adds hello at 200; a line with no tab or more than one is skipped,
                // and a frequency above 255 is capped by addWord.
                String[] parts = line.split("\t");
                if (parts.length == 2) dictionary.addWord(parts[0], Integer.parseInt(parts[1].trim()));
            }
        } catch (IOException e) {
            Log.e(TAG, "Cannot read the word list of " + locale, e);
        }
        return dictionary;
    }

    /**
     * Reads the user dictionary's words of the locale, of its language and of all languages.
     */
    private void loadUserDictionary() {
        Dictionary dictionary = new Dictionary(Dictionary.TYPE_USER);
        Map<String, String> shortcuts = new HashMap<>();
        // For locale en_US the selection matches rows with no locale, "en_US" or "en".
        try (Cursor cursor = mContext.getContentResolver().query(UserDictionary.Words.CONTENT_URI,
                new String[]{UserDictionary.Words.WORD, UserDictionary.Words.FREQUENCY,
                        UserDictionary.Words.SHORTCUT},
                UserDictionary.Words.LOCALE + " IS NULL OR " + UserDictionary.Words.LOCALE
                        + "=? OR " + UserDictionary.Words.LOCALE + "=?",
                new String[]{mLocale.toString(), mLocale.getLanguage()}, null)) {
            // The query can return a null cursor; the loop then adds nothing and the dictionary
            // ends up empty.
            while (cursor != null && cursor.moveToNext()) {
                String word = cursor.getString(0);
                dictionary.addWord(word, cursor.getInt(1));
                String shortcut = cursor.getString(2);
                // When two words share a shortcut, the later row wins; an empty shortcut is
                // ignored.
                if (shortcut != null && !shortcut.isEmpty()) shortcuts.put(shortcut, word);
            }
        }
        // Assigned only after the whole read, so look-ups never see a half-filled dictionary.
        mUserDictionary = dictionary;
        mShortcuts = shortcuts;
    }

    private void updateUserDictionary() {
        // The flag is cleared before reading, so a change arriving during the read raises it again
        // and causes another reload at the next look-up.
        if (mUserDictionaryChanged.getAndSet(false)) loadUserDictionary();
    }

    /**
     * Each part of a contact's name is a word.
     */
    private Dictionary loadContactsDictionary() {
        Dictionary dictionary = new Dictionary(Dictionary.TYPE_CONTACTS);
        try (Cursor cursor = mContext.getContentResolver().query(
                ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts.DISPLAY_NAME}, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                String name = cursor.getString(0);
                if (name == null) continue;
                // "  Ana María López " gives Ana, María and López; trimming first keeps split from
                // producing a leading empty part.
                for (String part : name.trim().split("\\s+")) {
                    if (!part.isEmpty()) dictionary.addWord(part, CONTACT_NAME_FREQUENCY);
                }
            }
        }
        return dictionary;
    }

    private void loadUserHistory(String dictNamePrefix) {
        mHistoryDictionary = new Dictionary(Dictionary.TYPE_USER_HISTORY);
        mHistoryPrefs = mContext.getSharedPreferences(dictNamePrefix + HISTORY_PREF_FILE + mLocale,
                Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : mHistoryPrefs.getAll().entrySet()) {
            String[] parts = entry.getKey().split("\t");
            // Every history value is written with putInt, so each entry is an Integer.
            int count = (Integer) entry.getValue();
            if (parts.length == 2) {
                // A word key adds the word with the frequency its stored count earns.
                mHistoryDictionary.addWord(parts[1], historyFrequency(count));
            } else if (parts.length == 3) {
                // A pair key restores the count of the word after its lower-case previous word.
                getNextWordCounts(parts[1]).put(parts[2], count);
            }
        }
    }

    /** A word learned once ranks with the common words of the main list; more often, higher. */
    private static int historyFrequency(int count) {
        // Count 1 gives 130, 2 gives 160, 5 gives 250, and 6 or more is capped at 255.
        return Math.min(Dictionary.MAX_FREQUENCY, 100 + 30 * count);
    }

    private Map<String, Integer> getNextWordCounts(String prevWord) {
        Map<String, Integer> counts = mNextWordCounts.get(prevWord);
        if (counts == null) {
            counts = new HashMap<>();
            mNextWordCounts.put(prevWord, counts);
        }
        return counts;
    }

    private String getPrevWordKey(NgramContext ngramContext) {
        String prevWord = ngramContext.getPrevWord();
        // Lower-cased so "The cat" and "the cat" teach the same pair.
        return prevWord == null ? null : prevWord.toLowerCase(mLocale);
    }

    @Override
    public List<Dictionary> getDictionaries() {
        // Reloads the user dictionary first if it changed, so it is never stale in the returned
        // list.
        updateUserDictionary();
        List<Dictionary> dictionaries = new ArrayList<>();
        // Order is main, user, contacts, history; Suggest keeps the best score per spelling across
        // them all.
        dictionaries.add(mMainDictionary);
        dictionaries.add(mUserDictionary);
        if (mContactsDictionary != null) dictionaries.add(mContactsDictionary);
        if (mHistoryDictionary != null) dictionaries.add(mHistoryDictionary);
        return dictionaries;
    }

    @Override
    public List<SuggestedWords.SuggestedWordInfo> getPredictions(NgramContext ngramContext) {
        List<SuggestedWords.SuggestedWordInfo> predictions = new ArrayList<>();
        String prevWord = getPrevWordKey(ngramContext);
        Map<String, Integer> counts = prevWord == null ? null : mNextWordCounts.get(prevWord);
        // With personalization off, no previous word, or nothing learned after it, the list is
        // empty.
        if (mHistoryDictionary == null || counts == null) return predictions;
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            // The score is the raw follow count, so after "the" with cat seen 3 times and dog
            // once, cat comes first.
            predictions.add(new SuggestedWords.SuggestedWordInfo(entry.getKey(), prevWord,
                    entry.getValue(), SuggestedWords.SuggestedWordInfo.KIND_PREDICTION,
                    mHistoryDictionary));
        }
        Collections.sort(predictions, (a, b) -> b.mScore - a.mScore);
        return predictions;
    }

    /**
     * The user dictionary is the locale's, so the locale adds nothing here.
     */
    @Override
    public String expandShortcutText(String text, Locale locale) {
        updateUserDictionary();
        String word = mShortcuts.get(text);
        // The shortcut must match exactly, case included.
        return word == null ? "" : word;
    }

    /**
     * A capital that auto-capitalization gave the first word of a sentence is not learned when
     * the word is known in lower case. Nothing is learned without the personalized dictionaries.
     */
    @Override
    public void addToUserHistory(String suggestion, boolean wasAutoCapitalized,
                                 NgramContext ngramContext, int timeStampInSeconds,
                                 boolean blockPotentiallyOffensive) {
        if (mHistoryDictionary == null) return;
        String word = suggestion;
        if (wasAutoCapitalized) {
            String lowerCase = suggestion.toLowerCase(mLocale);
            // "Hello" capitalized at a sentence start is learned as "hello" when any loaded
            // dictionary has "hello"; otherwise the capital is kept.
            for (Dictionary dictionary : getDictionaries()) {
                if (dictionary.isValidWord(lowerCase)) word = lowerCase;
            }
        }
        SharedPreferences.Editor editor = mHistoryPrefs.edit();
        // The count comes from the preferences, whose apply updates their in-memory values at
        // once, so quick repeats still count up.
        int count = mHistoryPrefs.getInt(WORD_KEY + word, 0) + 1;
        editor.putInt(WORD_KEY + word, count);
        // Put directly rather than through addWord, so the frequency follows the new count instead
        // of keeping a higher old value.
        mHistoryDictionary.getWords().put(word, historyFrequency(count));

        String prevWord = getPrevWordKey(ngramContext);
        // With no previous word only the word count is learned.
        if (prevWord != null) {
            Map<String, Integer> counts = getNextWordCounts(prevWord);
            Integer nextCount = counts.get(word);
            nextCount = nextCount == null ? 1 : nextCount + 1;
            counts.put(word, nextCount);
            // For previous word "the" and word "cat" this writes "n\tthe\tcat".
            editor.putInt(NEXT_WORD_KEY + prevWord + "\t" + word, nextCount);
        }
        editor.apply();
    }

    @Override
    public void unlearnFromUserHistory(String word, NgramContext ngramContext,
                                       long timeStampInSeconds, int eventType) {
        String prevWord = getPrevWordKey(ngramContext);
        Map<String, Integer> counts = prevWord == null ? null : mNextWordCounts.get(prevWord);
        if (mHistoryDictionary == null || counts == null) return;
        // Only the pair is forgotten; the word's own count and frequency stay.
        counts.remove(word);
        mHistoryPrefs.edit().remove(NEXT_WORD_KEY + prevWord + "\t" + word).apply();
    }

    /**
     * Removes the word, the words learned after it and its place after other words.
     */
    @Override
    public void removeFromUserHistory(String word, NgramContext ngramContext) {
        if (mHistoryDictionary == null) return;
        mHistoryDictionary.removeWord(word);
        // Drops the words learned after this word, under its lower-case key.
        mNextWordCounts.remove(word.toLowerCase(mLocale));
        // Drops the word where it followed other words; this match is exact, case included.
        for (Map<String, Integer> counts : mNextWordCounts.values()) counts.remove(word);
        SharedPreferences.Editor editor = mHistoryPrefs.edit();
        for (String key : mHistoryPrefs.getAll().keySet()) {
            String[] parts = key.split("\t");
            // Removing "cat" deletes "w\tcat" and "n\tthe\tcat" through the last part, and
            // "n\tcat\tsat" through the previous-word part.
            if (parts[parts.length - 1].equals(word) || (parts.length == 3
                    && parts[1].equals(word.toLowerCase(mLocale)))) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    /**
     * Only raises a flag, so a change made while the dictionary is in use is read on the input
     * thread at the next look-up.
     */
    private static class ChangeObserver extends ContentObserver {
        private final AtomicBoolean mChanged;

        ChangeObserver(AtomicBoolean changed) {
            // With no handler, onChange is delivered on a binder thread, so only the atomic flag
            // is touched there.
            super(null);
            mChanged = changed;
        }

        @Override
        public void onChange(boolean selfChange) {
            mChanged.set(true);
        }
    }
}
