package com.obledor.customkeykeyboard.dictionary;

import java.util.Arrays;

/**
 * The words before the one being typed, most recent first. The user history learns each word
 * with the word before it, and predicts the next word from it.
 */
public class NgramContext {

    /** The key under which the start of a sentence is learned as a previous word. */
    public static final String BEGINNING_OF_SENTENCE_TAG = "<S>";

    public static class WordInfo {
        public static final WordInfo EMPTY_WORD_INFO = new WordInfo(null, false);
        public static final WordInfo BEGINNING_OF_SENTENCE_WORD_INFO = new WordInfo(null, true);

        public final String mWord;
        public final boolean mIsBeginningOfSentence;

        public WordInfo(String word) {
            this(word, false);
        }

        private WordInfo(String word, boolean isBeginningOfSentence) {
            mWord = word;
            mIsBeginningOfSentence = isBeginningOfSentence;
        }
    }

    private final WordInfo[] mPrevWordsInfo;

    public NgramContext(WordInfo... prevWordsInfo) {
        mPrevWordsInfo = prevWordsInfo;
    }

    /**
     * The context for the word after the given one: it becomes the most recent word, and the
     * oldest word drops out.
     */
    public NgramContext getNextNgramContext(WordInfo wordInfo) {
        WordInfo[] next = new WordInfo[mPrevWordsInfo.length];
        next[0] = wordInfo;
        System.arraycopy(mPrevWordsInfo, 0, next, 1, mPrevWordsInfo.length - 1);
        return new NgramContext(next);
    }

    public boolean isBeginningOfSentenceContext() {
        return mPrevWordsInfo[0].mIsBeginningOfSentence;
    }

    /**
     * The previous word as the history stores it: the word, the sentence-start tag, or null when
     * nothing is known before the current word.
     */
    public String getPrevWord() {
        WordInfo info = mPrevWordsInfo[0];
        return info.mIsBeginningOfSentence ? BEGINNING_OF_SENTENCE_TAG : info.mWord;
    }

    @Override
    public String toString() {
        String[] words = new String[mPrevWordsInfo.length];
        for (int i = 0; i < words.length; i++) {
            words[i] = mPrevWordsInfo[i].mIsBeginningOfSentence ? BEGINNING_OF_SENTENCE_TAG
                    : mPrevWordsInfo[i].mWord;
        }
        return Arrays.toString(words);
    }
}
