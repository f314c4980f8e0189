// Stand-in for com.google.android.voiceime.VoiceRecognitionTrigger, which no package registry
// serves. It does the work with Android's own SpeechRecognizer: the best result of a recognition is
// committed to the service's current input connection; a result that arrives while no field is
// bound waits for the next onStartInputView.
package com.google.android.voiceime;

import android.content.Intent;
import android.inputmethodservice.InputMethodService;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.view.inputmethod.InputConnection;

import java.util.List;

public class VoiceRecognitionTrigger {
    private static final String TAG = "VoiceRecognitionTrigger";

    private final InputMethodService mInputMethodService;
    private SpeechRecognizer mSpeechRecognizer;
    /** Recognized text not yet committed, or null. */
    private String mPendingText;

    public VoiceRecognitionTrigger(InputMethodService inputMethodService) {
        mInputMethodService = inputMethodService;
    }

    /** Whether a speech recognition service is available. */
    public boolean isInstalled() {
        return SpeechRecognizer.isRecognitionAvailable(mInputMethodService);
    }

    /** Starts listening; the recognized text is committed when the result arrives. */
    public void startVoiceRecognition() {
        if (mSpeechRecognizer == null) {
            mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(mInputMethodService);
            mSpeechRecognizer.setRecognitionListener(new Listener());
        }
        mSpeechRecognizer.startListening(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM));
    }

    /** Commits the text recognized while no field was bound. */
    public void onStartInputView() {
        if (mPendingText != null) {
            commit(mPendingText);
        }
    }

    private void commit(String text) {
        InputConnection inputConnection = mInputMethodService.getCurrentInputConnection();
        if (inputConnection == null) {
            mPendingText = text;
            return;
        }
        inputConnection.commitText(text, 1);
        mPendingText = null;
    }

    private class Listener implements RecognitionListener {
        @Override
        public void onResults(Bundle results) {
            List<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            if (texts != null && !texts.isEmpty()) {
                commit(texts.get(0));
            }
        }

        @Override
        public void onError(int error) {
            Log.w(TAG, "Speech recognition error " + error);
        }

        @Override public void onReadyForSpeech(Bundle params) { }
        @Override public void onBeginningOfSpeech() { }
        @Override public void onRmsChanged(float rmsdB) { }
        @Override public void onBufferReceived(byte[] buffer) { }
        @Override public void onEndOfSpeech() { }
        @Override public void onPartialResults(Bundle partialResults) { }
        @Override public void onEvent(int eventType, Bundle params) { }
    }
}
