package com.obledor.customkeykeyboard.dictionary;

import android.content.Context;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The dictionaries of one language: the main word list, the user history, Android's user
 * dictionary and the contact names. Suggest reads them; DictionaryInterface teaches the history.
 */
public interface DictionaryFacilitator {

    interface DictionaryInitializationListener {
        void onUpdateMainDictionaryAvailability(boolean hasMainDictionary);
    }

    /**
     * Loads the dictionaries of the locale.
     *
     * @param useContactsDict           suggest contact names
     * @param usePersonalizedDicts      learn and suggest from the user history
     * @param forceReloadMainDictionary read the main word list again even when it is loaded
     * @param additionalDictsToForce    dictionaries to load besides the usual ones (none exist)
     * @param dictNamePrefix            prefix of the stored user history's name
     */
    void resetDictionaries(Context context, Locale locale, boolean useContactsDict,
                           boolean usePersonalizedDicts, boolean forceReloadMainDictionary,
                           Map<String, String> additionalDictsToForce, String dictNamePrefix,
                           DictionaryInitializationListener listener);

    /** The loaded dictionaries; a word in any of them is spelled right. */
    List<Dictionary> getDictionaries();

    /** The words learned after the context's previous word, most often first. */
    List<SuggestedWords.SuggestedWordInfo> getPredictions(NgramContext ngramContext);

    /** The word of the user dictionary whose shortcut is the text, or "" when there is none. */
    String expandShortcutText(String text, Locale locale);

    void addToUserHistory(String suggestion, boolean wasAutoCapitalized, NgramContext ngramContext,
                          int timeStampInSeconds, boolean blockPotentiallyOffensive);

    /** Forgets that the word followed the context's previous word. */
    void unlearnFromUserHistory(String word, NgramContext ngramContext, long timeStampInSeconds,
                                int eventType);

    /** Forgets the word entirely. */
    void removeFromUserHistory(String word, NgramContext ngramContext);
}
