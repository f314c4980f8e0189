package com.obledor.customkeykeyboard.dictionary;

import java.util.List;

/**
 * The answer to a suggestion request: index 0 is the typed word, the candidates follow by
 * descending score. mWillAutoCorrect is set when the typed word is in no dictionary and a
 * candidate exists, so the candidate at index 1 may replace it if its score is high enough.
 */
public class SuggestedWords {

    public final boolean mWillAutoCorrect;
    private final List<SuggestedWordInfo> mSuggestedWordInfoList;

    public SuggestedWords(List<SuggestedWordInfo> suggestedWordInfoList, boolean willAutoCorrect) {
        mSuggestedWordInfoList = suggestedWordInfoList;
        mWillAutoCorrect = willAutoCorrect;
    }

    public int size() {
        return mSuggestedWordInfoList.size();
    }

    public String getWord(int index) {
        return mSuggestedWordInfoList.get(index).mWord;
    }

    public SuggestedWordInfo getInfo(int index) {
        return mSuggestedWordInfoList.get(index);
    }

    public static class SuggestedWordInfo {
        public static final int KIND_TYPED = 0;
        public static final int KIND_CORRECTION = 1;
        public static final int KIND_COMPLETION = 2;
        public static final int KIND_PREDICTION = 8;

        /** No confidence that the word is the first of a phrase to commit at once. */
        public static final int NOT_A_CONFIDENCE = -1;

        public final String mWord;
        public final int mScore;
        public final int mKindAndFlags;
        public final Dictionary mSourceDict;
        /** The previous words a prediction follows, "" for other kinds. */
        public final String mPrevWordsContext;
        /** Phrases are never committed at once here, so it stays NOT_A_CONFIDENCE. */
        public final int mAutoCommitFirstWordConfidence = NOT_A_CONFIDENCE;

        public SuggestedWordInfo(String word, String prevWordsContext, int score, int kindAndFlags,
                                 Dictionary sourceDict) {
            mWord = word;
            mPrevWordsContext = prevWordsContext;
            mScore = score;
            mKindAndFlags = kindAndFlags;
            mSourceDict = sourceDict;
        }

        public boolean isEligibleForAutoCommit() {
            return mKindAndFlags == KIND_CORRECTION && mAutoCommitFirstWordConfidence > 0;
        }
    }
}
