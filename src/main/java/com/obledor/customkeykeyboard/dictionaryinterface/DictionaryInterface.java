/*
 * Wraps a dictionary facilitator and suggestion engine for one keyboard language. The constructor
 * works out the locale, the word separators and the composing-length limit, builds proximity data
 * from the keyboard layout, and starts loading dictionaries with this object as the listener.
 * Typed input goes into a word composer one code point or backspace at a time. getSuggestions
 * queries with that composer, the current n-gram context and the proximity info. saveWord records
 * a finished word in user history and moves it into the n-gram context, while reset and
 * resetToSentenceBreak discard the composer and restart the context.
 */
package com.obledor.customkeykeyboard.dictionaryinterface;

import android.content.Context;

import com.obledor.customkeykeyboard.R;
import com.obledor.customkeykeyboard.dictionary.DictionaryFacilitator;
import com.obledor.customkeykeyboard.dictionary.DictionaryFacilitatorImpl;
import com.obledor.customkeykeyboard.dictionary.Event;
import com.obledor.customkeykeyboard.dictionary.KKey;
import com.obledor.customkeykeyboard.dictionary.NgramContext;
import com.obledor.customkeykeyboard.dictionary.ProximityInfo;
import com.obledor.customkeykeyboard.dictionary.SettingsValuesForSuggestion;
import com.obledor.customkeykeyboard.dictionary.Suggest;
import com.obledor.customkeykeyboard.dictionary.WordComposer;
import com.obledor.customkeykeyboard.manager.KeyMaster;
import com.obledor.customkeykeyboard.util.Constants;
import com.obledor.customkeykeyboard.util.StringUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class DictionaryInterface implements DictionaryFacilitator.DictionaryInitializationListener{
    private static final String TAG = "DictionaryInterface";

    /**
     * Set once from the locale by getMaxComposingTextLength during construction.
     */
    public final int mMaxComposingTextLength;

    public static final int mAutoCorrectionScoreThreshold = 200000;
    public static final int mSwipeAutoCorrectionScoreThreshold = 100000;


    /**
     * Filled by getWordSeparators with each separator character stored as an int, so
     * isWordSeparator can test a code value directly.
     */
    private final Set<Integer> mWordSeparatorsSet = new HashSet<>();

    /**
     * Not reassigned in this class; the same flag goes into suggestion settings and into
     * user-history additions.
     */
    private boolean mBlockPotentiallyOffensive = true;
    private boolean mAutoCapitalization;
    public final String mWordSeparators;

    public String mLocaleStr;
    public Locale mLocale;

    private ProximityInfo mProximityInfo;
    private Suggest mSuggest;

    private WordComposer mWordComposer;
    private NgramContext mNgramContext;

    private DictionaryFacilitator mDictionaryFacilitator;
    private KeyboardProximity mKeyboardProximity;

    /**
     * mLocaleStr must be assigned before getWordSeparators and getMaxComposingTextLength, which
     * both read it, and reset() must run before anything uses mWordComposer or mNgramContext.
     */
    public DictionaryInterface(final Context context, int currentLanguage, boolean useContactsDict) {

        final String localeStr = KeyMaster.getLocaleString(currentLanguage);
        mLocale = KeyMaster.getLocale(localeStr);
        mLocaleStr = localeStr;

        mDictionaryFacilitator = new DictionaryFacilitatorImpl();
        mSuggest = new Suggest(mDictionaryFacilitator);

        mAutoCapitalization = KeyMaster.getAutoCapitalization();
        mWordSeparators = getWordSeparators(context);
        mMaxComposingTextLength = getMaxComposingTextLength();

        reset();

        // Keyboard size, the most common key size and the key list from KeyboardProximity become
        // the ProximityInfo passed with every suggestion request.
        mKeyboardProximity = new KeyboardProximity(context, currentLanguage, localeStr);
        int displayWidth = mKeyboardProximity.getKeyboardWidth();
        int displayHeight = mKeyboardProximity.getKeyboardHeight();
        int mostCommonKeyWidth = mKeyboardProximity.getMostCommonKeyWidth();
        int mostCommonKeyHeight = mKeyboardProximity.getMostCommonKeyHeight();
        List<KKey> keys = mKeyboardProximity.getKeyList();

        // 32 proximity chars, 16 max word length
        mProximityInfo = new ProximityInfo(32, 16, displayWidth, displayHeight,
                mostCommonKeyWidth, mostCommonKeyHeight, keys);

        // Dictionary loading reports back through this object, whose
        // onUpdateMainDictionaryAvailability does nothing.
        mDictionaryFacilitator.resetDictionaries(context, mLocale, useContactsDict, true/* mDictionarySubset */, false, /* isNeededForSuggestions */
                null /* additionalDictsToForce */ , "" /* dictNamePrefix */ , this);
    }

    /**
     * Only en_US and en_GB use the word_separators resource; every other locale gets
     * word_separators_no_hyphen. As a side effect the characters are added to mWordSeparatorsSet.
     */
    private String getWordSeparators(Context context) {
        String wordSeparators;
        if(mLocaleStr.equals("en_US")
        || mLocaleStr.equals("en_GB")){
            wordSeparators = context.getResources().getString(R.string.word_separators);
        }else{
            wordSeparators = context.getResources().getString(R.string.word_separators_no_hyphen);
        }
        for (char sep: wordSeparators.toCharArray()) {
            mWordSeparatorsSet.add((int) sep);
        }
        return wordSeparators;
    }

    public boolean isWordSeparator(int code){
        return mWordSeparatorsSet.contains(code);
    }

    /**
     * Returns the configuration for the maximum length of composing text.
     */
    public int getMaxComposingTextLength() {
        // Locale strings are matched exactly. For example, nl_NL falls through the Nordic cases to
        // 37, de_CH gives 39, ru_RU gives 31, and an unlisted locale such as fr_FR gives 28.
        switch (mLocaleStr){
            case "nl_NL":
                // Dutch
            case "da_DK":
                // Danish
            case "sv_SE":
                // Swedish
            case "fi_FI":
                // Finnish
            case "nb_NO":
                // Norwegian
                return 37;
            case "de_DE":
            case "de_CH":
                return 39;
            case "ru_RU":
                return 31;
            default:
                return 28;
        }
    }

    /**
     * Results come back through the callback rather than a return value; isCommitCandidate is
     * passed in the resultsArePredictions position.
     */
    public void getSuggestions(boolean isCommitCandidate, Suggest.OnGetSuggestedWordsCallback getSuggestedWordsCallback) {
        mSuggest.getSuggestedWords(mWordComposer, mNgramContext, mProximityInfo.getNativeProximityInfo(), new SettingsValuesForSuggestion(mBlockPotentiallyOffensive),
                isCommitCandidate /*resultsArePredictions*/, 1, -1, getSuggestedWordsCallback);
    }

    @Override
    public void onUpdateMainDictionaryAvailability(boolean hasDictionary){
    }

    public String getExpandedShortcutText(String inputText){
        return mDictionaryFacilitator.expandShortcutText(inputText, KeyMaster.getLocale(mLocaleStr));
    }

    /**
     * The same code is passed as both createEvent arguments, and the event must be processed
     * before it is applied to the composer.
     */
    public void addCodePoint(int code){
        Event event = mKeyboardProximity.createEvent(code, code);
        mWordComposer.processEvent(event);
        mWordComposer.applyProcessedEvent(event);
    }

    /**
     * Converts the string to code points first, so each character goes through addCodePoint as if
     * typed separately.
     */
    public void addString(String str){
        int[] codePoints = StringUtil.convertStringToUnicodeInt(str);
        for(int code: codePoints){
            addCodePoint(code);
        }
    }

    /**
     * Backspace goes through the same process-then-apply sequence, using -1 and DELETE_KEYCODE as
     * the event arguments.
     */
    public void addBackspace(){
        Event event = mKeyboardProximity.createEvent(-1, Constants.DELETE_KEYCODE);
        mWordComposer.processEvent(event);
        mWordComposer.applyProcessedEvent(event);
    }

    /**
     * Replacing the composer drops all typed letters, but the n-gram context stays as it is.
     */
    public void clearWordComposer(){
        mWordComposer = new WordComposer();
        mWordComposer.restartCombining(null);
    }

    /**
     * Empty words return early, leaving both history and context unchanged. The word is learned
     * against the current context before the context moves forward, so it is paired with the words
     * before it.
     */
    public void saveWord(String word){
        if(word.isEmpty()){
            return;
        }
        performAdditionToUserHistoryDictionary(word);
        mNgramContext = mNgramContext.getNextNgramContext(new NgramContext.WordInfo(word));
    }

    /**
     * Puts a beginning-of-sentence marker in the first slot. resetToSentenceBreak uses three empty
     * slots instead.
     */
    public void reset(){
        clearWordComposer();
        NgramContext.WordInfo[] wordInfos =
                {NgramContext.WordInfo.BEGINNING_OF_SENTENCE_WORD_INFO,
                        NgramContext.WordInfo.EMPTY_WORD_INFO,
                        NgramContext.WordInfo.EMPTY_WORD_INFO};
        mNgramContext = new NgramContext(wordInfos);
    }

    public void resetToSentenceBreak(){
        clearWordComposer();
        NgramContext.WordInfo[] wordInfos =
                {NgramContext.WordInfo.EMPTY_WORD_INFO,
                        NgramContext.WordInfo.EMPTY_WORD_INFO,
                        NgramContext.WordInfo.EMPTY_WORD_INFO};
        mNgramContext = new NgramContext(wordInfos);
    }

    private void performAdditionToUserHistoryDictionary(final String suggestion) {
        // Current time truncated to whole seconds and narrowed to int.
        final int timeStampInSeconds = (int)TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        // True only when auto-capitalization is on and the context is at a sentence start.
        final boolean wasAutoCapitalized =
                mAutoCapitalization && mNgramContext.isBeginningOfSentenceContext();
        mDictionaryFacilitator.addToUserHistory(suggestion, wasAutoCapitalized, mNgramContext,
                timeStampInSeconds, mBlockPotentiallyOffensive);
    }

    /**
     * Unlearns and removes both the word as given and its locale-lowercased form. For example,
     * "Paris" also clears "paris", while an already-lowercase word is handled once.
     */
    public void removeWordFromUserHistory(String word){
        final String lowercaseSuggestion =
                word.toLowerCase(KeyMaster.getLocale(mLocaleStr));
        mDictionaryFacilitator.unlearnFromUserHistory(word, mNgramContext, 0L/* timeStampInSeconds */,
                3);
        mDictionaryFacilitator.removeFromUserHistory(word, mNgramContext);
        if (!word.equals(lowercaseSuggestion)) {
            mDictionaryFacilitator.unlearnFromUserHistory(lowercaseSuggestion, mNgramContext,
                    0L/* timeStampInSeconds */, 3);
            mDictionaryFacilitator.removeFromUserHistory(lowercaseSuggestion, mNgramContext);
        }
    }
}
