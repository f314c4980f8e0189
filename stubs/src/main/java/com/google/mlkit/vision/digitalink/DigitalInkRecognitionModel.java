// Stand-in for ML Kit digital ink recognition (not served by any registry): the model of one
// identifier, as RemoteModelManager downloads it.
package com.google.mlkit.vision.digitalink;

public class DigitalInkRecognitionModel {
    private final DigitalInkRecognitionModelIdentifier mIdentifier;

    private DigitalInkRecognitionModel(DigitalInkRecognitionModelIdentifier identifier) {
        mIdentifier = identifier;
    }

    public static Builder builder(DigitalInkRecognitionModelIdentifier identifier) {
        return new Builder(identifier);
    }

    public DigitalInkRecognitionModelIdentifier getModelIdentifier() {
        return mIdentifier;
    }

    public static class Builder {
        private final DigitalInkRecognitionModelIdentifier mIdentifier;

        private Builder(DigitalInkRecognitionModelIdentifier identifier) {
            mIdentifier = identifier;
        }

        public DigitalInkRecognitionModel build() {
            return new DigitalInkRecognitionModel(mIdentifier);
        }
    }
}
