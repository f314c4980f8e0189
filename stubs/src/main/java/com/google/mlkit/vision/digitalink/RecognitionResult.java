// Stand-in for ML Kit digital ink recognition (not served by any registry): the candidates of one
// recognition, best first.
package com.google.mlkit.vision.digitalink;

import java.util.List;

public class RecognitionResult {
    private final List<RecognitionCandidate> mCandidates;

    RecognitionResult(List<RecognitionCandidate> candidates) {
        mCandidates = candidates;
    }

    public List<RecognitionCandidate> getCandidates() {
        return mCandidates;
    }
}
