package com.obledor.customkeykeyboard.handwriting;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.common.MlKitException;
import com.google.mlkit.common.model.DownloadConditions;
import com.google.mlkit.common.model.RemoteModelManager;
import com.google.mlkit.vision.digitalink.DigitalInkRecognition;
import com.google.mlkit.vision.digitalink.DigitalInkRecognitionModel;
import com.google.mlkit.vision.digitalink.DigitalInkRecognitionModelIdentifier;
import com.google.mlkit.vision.digitalink.DigitalInkRecognizer;
import com.google.mlkit.vision.digitalink.DigitalInkRecognizerOptions;

/**
 * The active handwriting recognition model and its recognizer. A model must be downloaded before
 * its recognizer is used (StrokeManager checks it before each recognition).
 */
public class ModelManager {
    private static final String TAG = "ModelManager";

    private final RemoteModelManager mRemoteModelManager = RemoteModelManager.getInstance();
    private DigitalInkRecognitionModel mModel;
    private DigitalInkRecognizer mRecognizer;

    /**
     * Makes the model of the language tag active, with a new recognizer.
     *
     * @return false, with no model and no recognizer, when no model exists for the tag
     */
    public boolean setModel(String languageTag) {
        mModel = null;
        mRecognizer = null;
        DigitalInkRecognitionModelIdentifier modelIdentifier;
        try {
            modelIdentifier = DigitalInkRecognitionModelIdentifier.fromLanguageTag(languageTag);
        } catch (MlKitException e) {
            Log.e(TAG, "Failed to parse language '" + languageTag + "'", e);
            return false;
        }
        if (modelIdentifier == null) {
            return false;
        }
        mModel = DigitalInkRecognitionModel.builder(modelIdentifier).build();
        mRecognizer = DigitalInkRecognition.getClient(DigitalInkRecognizerOptions.builder(mModel).build());
        return true;
    }

    /** The recognizer of the active model, or null when none is set. */
    public DigitalInkRecognizer getRecognizer() {
        return mRecognizer;
    }

    public Task<Boolean> checkIsModelDownloaded() {
        return mRemoteModelManager.isModelDownloaded(mModel);
    }

    public Task<Void> download() {
        return mRemoteModelManager.download(mModel, new DownloadConditions.Builder().build());
    }
}
