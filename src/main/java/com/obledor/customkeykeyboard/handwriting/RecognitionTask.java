package com.obledor.customkeykeyboard.handwriting;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.digitalink.DigitalInkRecognizer;
import com.google.mlkit.vision.digitalink.Ink;
import com.google.mlkit.vision.digitalink.RecognitionCandidate;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A loose wrapper around DigitalInkRecognizer that runs recognition of a single ink.
 * <p>
 * Call run() to start the task and cancel() to discard its result.
 */
public class RecognitionTask {
    private static final String TAG = "RecognitionTask";

    /**
     * Both flags are atomic because cancel() and done() may be called from a thread other than the
     * one running the success callback.
     */
    private final AtomicBoolean mCancelled = new AtomicBoolean(false);
    private final AtomicBoolean mDone = new AtomicBoolean(false);

    private final Ink mInk;
    private final DigitalInkRecognizer mRecognizer;

    public static class RecognizedInk {
        public final Ink ink;
        public final List<String> wordList = new ArrayList<>();

        /**
         * Candidate texts are copied in the recognizer's order, so getFirstWord returns the first
         * candidate.
         */
        RecognizedInk(Ink ink, List<RecognitionCandidate> candidates) {
            this.ink = ink;
            for (RecognitionCandidate candidate : candidates) {
                wordList.add(candidate.getText());
            }
        }

        public String getFirstWord() {
            if (!wordList.isEmpty()) {
                return wordList.get(0);
            }
            // When there are no candidates the result is an empty string, never null.
            return "";
        }
    }

    public RecognitionTask(DigitalInkRecognizer recognizer, Ink ink) {
        this.mInk = ink;
        this.mRecognizer = recognizer;
    }

    /**
     * Cancel the run of this RecognitionTask. Note that it cannot stop a recognition task that has
     * already started, it can only prevent the result of a finished recognition from being delivered.
     */
    public void cancel() {
        mCancelled.set(true);
    }

    /**
     * @return True if this recognition task has delivered a recognition result
     */
    public boolean done() {
        return mDone.get();
    }

    /**
     * Recognize the provided ink using the supplied recognizer.
     *
     * @return Task containing the recognized candidate words, or null if cancelled or nothing was recognized
     */
    public Task<List<String>> run() {
        return mRecognizer.recognize(mInk).onSuccessTask(result -> {
            // A cancelled task or an empty candidate list resolves to null and leaves mDone false.
            // A cancel that arrives after this check no longer stops delivery.
            if (!mCancelled.get() && !result.getCandidates().isEmpty()) {
                for (RecognitionCandidate candidate : result.getCandidates()) {
                    Log.i(TAG, "candidate score: " + candidate.getScore());
                }
                RecognizedInk recognizedInk = new RecognizedInk(this.mInk, result.getCandidates());
                // mDone is set only when a result is delivered. StrokeManager.reset() uses it to
                // skip cancelling finished tasks.
                mDone.set(true);
                return Tasks.forResult(recognizedInk.wordList);
            }
            return Tasks.forResult(null);
        });
    }
}
