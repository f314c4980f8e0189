// Stand-in for ML Kit digital ink recognition (not served by any registry): one candidate text
// with its score (lower is better).
package com.google.mlkit.vision.digitalink;

public class RecognitionCandidate {
    private final String mText;
    private final Float mScore;

    RecognitionCandidate(String text, float score) {
        mText = text;
        mScore = score;
    }

    public String getText() {
        return mText;
    }

    public Float getScore() {
        return mScore;
    }
}
