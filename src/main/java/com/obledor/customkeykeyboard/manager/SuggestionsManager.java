/*
 * Turns dictionary results and fixed word lists into the entries drawn on a SuggestionBar, and
 * keeps the last drawn list so the auto-correction word can be looked up afterwards.
 * getSuggestions and getNextPredictiveWord load the dictionary's composer and pass this object as
 * the callback; onGetSuggestedWords then filters the returned words, marks at most one as
 * auto-correction and draws them. The sticky variants, showUserTypedText and clearSuggestions
 * build the list directly without the dictionary. mShowUserTyped and mIsSwipeTyping carry a
 * request's options over to the callback, and every update assigns a new list to mSuggestions
 * rather than changing the old one.
 */
package com.obledor.customkeykeyboard.manager;

import android.util.Log;

import com.obledor.customkeykeyboard.SuggestionBar;
import com.obledor.customkeykeyboard.dictionary.AccountUtils;
import com.obledor.customkeykeyboard.dictionary.Suggest;
import com.obledor.customkeykeyboard.dictionary.SuggestedWords;
import com.obledor.customkeykeyboard.dictionaryinterface.DictionaryInterface;

import java.util.ArrayList;
import java.util.List;

public class SuggestionsManager implements Suggest.OnGetSuggestedWordsCallback {
    private static final String TAG = "SuggestionsManager";

    /**
     * Chooses which fixed list showStickySuggestions(StickySuggestionType) loads; NONE leaves the
     * bar as it is.
     */
    public enum StickySuggestionType {
        EMAIL_PROVIDERS,
        ACCOUNT_EMAILS,
        DOMAIN_NAMES,
        NONE,
    }

    private final SuggestionBar mSuggestionBar;
    /**
     * Written by the request methods and read when the dictionary calls back, so they describe the
     * most recent request.
     */
    private boolean mShowUserTyped;
    private boolean mIsSwipeTyping;

    /**
     * Last list handed to the bar; getAutoCorrectWord reads it.
     */
    private List<SuggestWord> mSuggestions = new ArrayList<>();

    public SuggestionsManager(SuggestionBar suggestionBar) {
        mSuggestionBar = suggestionBar;
    }

    /**
     * An empty word, or one longer than the dictionary's composing limit, clears the bar and the
     * stored entries without querying the dictionary. Both flags are saved for
     * onGetSuggestedWords, which the dictionary calls back.
     */
    public synchronized void getSuggestions(DictionaryInterface dict,
                                            String currentWord,
                                            boolean showUserTyped,
                                            boolean isSwipeTyping) {
        mShowUserTyped = showUserTyped;
        mIsSwipeTyping = isSwipeTyping;

        if (currentWord.isEmpty() ||
                currentWord.length() > dict.mMaxComposingTextLength) {
            clearSuggestions();
            return;
        }
        // Clearing the composer first keeps earlier input from prefixing the new query.
        dict.clearWordComposer();
        dict.addString(currentWord);
        dict.getSuggestions(showUserTyped, this);
    }

    @Override
    public void onGetSuggestedWords(SuggestedWords suggestedWords) {
        // Only index 1 can become the auto-correction, and only when the dictionary set
        // mWillAutoCorrect and the score is above the threshold for the input mode; the same score
        // at index 0 or 2 is never marked. The swipe flag is reset right after the threshold is
        // read, so a later callback uses the tap threshold unless a new request sets it again.
        mSuggestions = new ArrayList<>();
        final int threshold = getAutoCorrectionScoreThreshold(mIsSwipeTyping);
        mIsSwipeTyping = false;
        for (int i = 0; i < suggestedWords.size(); i++) {
            final SuggestedWords.SuggestedWordInfo suggestWordInfo =
                    suggestedWords.getInfo(i);
            final boolean isAutoCorrect = suggestedWords.mWillAutoCorrect &&
                    (i == 1) && (suggestWordInfo.mScore > threshold);

            // A kind value of 0 marks the word the user typed; it is kept only when the request
            // asked for it, and every other word is kept in dictionary order.
            final boolean isTypedWord = (suggestWordInfo.mKindAndFlags == 0);
            if (!isTypedWord || mShowUserTyped) {
                mSuggestions.add(new SuggestWord(
                        suggestedWords.getWord(i),
                        isAutoCorrect, isTypedWord,
                        suggestWordInfo.mSourceDict.mDictType));
            }
        }
        mSuggestionBar.drawSuggestions(mSuggestions);
    }

    /**
     * Clears the composer without adding text and never shows the typed word; results arrive
     * through onGetSuggestedWords like any other request.
     */
    public synchronized void getNextPredictiveWord(DictionaryInterface dict) {
        mShowUserTyped = false;
        dict.clearWordComposer();
        dict.getSuggestions(false, this);
    }

    public void showStickySuggestions(StickySuggestionType type) {
        switch (type) {
            case EMAIL_PROVIDERS:
                showStickySuggestions(KeyMaster.loadEmailProviders());
                break;

            case DOMAIN_NAMES:
                showStickySuggestions(KeyMaster.getTopDomainNames());
                break;

            case ACCOUNT_EMAILS:
                // Stored addresses come first; device account addresses are read only when none
                // are stored, and when both are empty nothing is drawn and the current list is
                // left unchanged.
                List<String> accountEmails = KeyMaster.loadEmailAddresses();
                if (accountEmails.isEmpty()) {
                    accountEmails = AccountUtils.getDeviceAccountsEmailAddresses(
                            ContextHolder.get(), false);
                }
                if (!accountEmails.isEmpty()) {
                    showStickySuggestions(
                            accountEmails, true, false);
                }
                break;

            case NONE:
                break;
        }
    }

    public void showStickySuggestions(List<String> suggestions) {
        showStickySuggestions(suggestions, false, false);
    }

    public void showStickySuggestionsWithAutoCorrect(List<String> suggestions) {
        showStickySuggestions(suggestions, false, true);
    }

    /**
     * Null or empty input empties the stored list and returns without drawing. With
     * willAutoCorrect the first entry is built as the auto-correction word that getAutoCorrectWord
     * returns; otherwise it is built like the rest, and every entry gets isEmail from the
     * argument.
     */
    private synchronized void showStickySuggestions(
            List<String> suggestions, boolean isEmail, boolean willAutoCorrect) {
        mSuggestions = new ArrayList<>();
        if (suggestions == null || suggestions.isEmpty())
            return;
        if (willAutoCorrect) {
            mSuggestions.add(new SuggestWord(
                    suggestions.get(0), true, false, ""));
        } else {
            mSuggestions.add(new SuggestWord(
                    suggestions.get(0), false, isEmail));
        }
        for (int i = 1; i < suggestions.size(); i++) {
            String suggestWord = suggestions.get(i);
            mSuggestions.add(new SuggestWord(suggestWord, false, isEmail));
        }
        mSuggestionBar.drawSuggestions(mSuggestions);
    }

    /**
     * A non-empty word within the composing limit is drawn alone and flagged as user-typed;
     * otherwise an empty list is drawn, whereas clearSuggestions passes null.
     */
    public synchronized void showUserTypedText(DictionaryInterface dict,
                                               String currentWord) {
        mSuggestions = new ArrayList<>();
        if (!currentWord.isEmpty() &&
                currentWord.length() <= dict.mMaxComposingTextLength)
            mSuggestions.add(new SuggestWord(currentWord, true, false));
        mSuggestionBar.drawSuggestions(mSuggestions);
    }

    public synchronized void clearSuggestions() {
        mSuggestions = new ArrayList<>();
        mSuggestionBar.drawSuggestions(null);
    }

    /**
     * Scans the last drawn list and returns the first auto-correct word, or an empty string when
     * none is marked, for example after clearSuggestions or when the word at index 1 did not pass
     * the threshold.
     */
    public synchronized String getAutoCorrectWord() {
        for (SuggestWord suggestion : mSuggestions) {
            if (suggestion.isAutoCorrect()) {
                return suggestion.getWord();
            }
        }
        return "";
    }

    /**
     * Logs one line per returned word with its score, kind label, source dictionary and
     * auto-commit details.
     */
    private void printWordInfo(SuggestedWords suggestedWords, int threshold) {
        for (int i = 0; i < suggestedWords.size(); i++) {
            final SuggestedWords.SuggestedWordInfo wordInfo =
                    suggestedWords.getInfo(i);
            Log.d(TAG, "[" + i + "]: " +
                    suggestedWords.getWord(i) + ", score: " + wordInfo.mScore + ", kind: " +
                    getKindMeaning(wordInfo, suggestedWords.mWillAutoCorrect, i, threshold) +
                    ", srcDict: " + wordInfo.mSourceDict.mDictType + ", prevWordsContext: " +
                    wordInfo.mPrevWordsContext + ", isEligibleForAutoCommit: " +
                    wordInfo.isEligibleForAutoCommit() + ", first word confidence: " +
                    wordInfo.mAutoCommitFirstWordConfidence);
        }
    }

    /**
     * Labels mKindAndFlags values 0 to 10 and leaves the label empty for any other value, then
     * appends the auto-correction note using the same index-1 and threshold rule as
     * onGetSuggestedWords.
     */
    private String getKindMeaning(SuggestedWords.SuggestedWordInfo wordInfo,
                                  boolean willAutoCorrect, int index,
                                  int threshold) {
        String str = "";
        boolean isAutoCorrect = willAutoCorrect && (index == 1) &&
                (wordInfo.mScore > threshold);

        switch (wordInfo.mKindAndFlags) {
            case 0:
                str = "user typed";
                break;
            case 1:
                str = "correction";
                break;
            case 2:
                str = "completion";
                break;
            case 3:
                str = "whitelist";
                break;
            case 4:
                str = "blacklist";
                break;
            case 5:
                str = "hardcoded";
                break;
            case 6:
                str = "app defined";
                break;
            case 7:
                str = "shortcut";
                break;
            case 8:
                str = "prediction";
                break;
            case 9:
                str = "resumed";
                break;
            case 10:
                str = "string correction";
                break;
        }

        if (isAutoCorrect)
            str += ", auto correction";
        return str;
    }

    /**
     * Swipe input and tap input are judged against separate static thresholds from
     * DictionaryInterface.
     */
    private int getAutoCorrectionScoreThreshold(boolean isSwipeTyping) {
        return isSwipeTyping ? DictionaryInterface.mSwipeAutoCorrectionScoreThreshold
                : DictionaryInterface.mAutoCorrectionScoreThreshold;
    }

    /**
     * One drawn entry. The three-argument constructor builds entries that are not auto-corrections
     * and have no source dictionary; the four-argument one records the dictionary's source type
     * and always sets isEmail to false.
     */
    public class SuggestWord {
        private final String word;
        private final boolean isAutoCorrect;
        private final boolean isUserTyped;
        private final boolean isEmail;
        private final String srcDict;

        SuggestWord(String word, boolean isUserTyped, boolean isEmail) {
            this.word = word;
            isAutoCorrect = false;
            this.isUserTyped = isUserTyped;
            this.isEmail = isEmail;
            srcDict = "";
        }

        SuggestWord(String word, boolean isAutoCorrect, boolean isUserTyped,
                    String srcDict) {
            this.word = word;
            this.isAutoCorrect = isAutoCorrect;
            this.isUserTyped = isUserTyped;
            isEmail = false;
            this.srcDict = srcDict;
        }

        public String getWord() {
            return word;
        }

        public boolean isAutoCorrect() {
            return isAutoCorrect;
        }

        public boolean isUserTyped() {
            return isUserTyped;
        }

        public boolean isEmail() {
            return isEmail;
        }

        /**
         * True only for the source types "user" and "history"; entries built without a source
         * dictionary have an empty type and never match.
         */
        public boolean isFromUserDictOrHistory() {
            return "user".equals(srcDict) || "history".equals(srcDict);
        }
    }
}
