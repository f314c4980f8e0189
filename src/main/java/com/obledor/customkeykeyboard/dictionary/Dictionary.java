package com.obledor.customkeykeyboard.dictionary;

import java.util.HashMap;
import java.util.Map;

/**
 * A set of words with their frequencies (0 to 255), tagged with the kind of source it comes from.
 * Suggestions name their source through it, and SuggestionsManager reads the type to tell words
 * of the user dictionary or history apart.
 */
public class Dictionary {

    public static final String TYPE_USER_TYPED = "user_typed";
    public static final String TYPE_MAIN = "main";
    public static final String TYPE_USER = "user";
    public static final String TYPE_USER_HISTORY = "history";
    public static final String TYPE_CONTACTS = "contacts";

    public static final int MAX_FREQUENCY = 255;

    /** The source of the typed word itself, which belongs to no word list. */
    public static final Dictionary DICTIONARY_USER_TYPED = new Dictionary(TYPE_USER_TYPED);

    public final String mDictType;

    /** Words as they are spelled (case kept), mapped to their frequency. */
    protected final Map<String, Integer> mWords = new HashMap<>();

    public Dictionary(String dictType) {
        mDictType = dictType;
    }

    /**
     * Keeps the higher frequency when the word is already there.
     */
    public void addWord(String word, int frequency) {
        Integer old = mWords.get(word);
        mWords.put(word, Math.min(MAX_FREQUENCY, old == null ? frequency : Math.max(old, frequency)));
    }

    public void removeWord(String word) {
        mWords.remove(word);
    }

    public void clear() {
        mWords.clear();
    }

    public boolean isValidWord(String word) {
        return mWords.containsKey(word);
    }

    public Map<String, Integer> getWords() {
        return mWords;
    }
}
