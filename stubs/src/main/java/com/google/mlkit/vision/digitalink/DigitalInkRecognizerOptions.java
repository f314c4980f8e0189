// Stand-in for ML Kit digital ink recognition (not served by any registry): the options of a
// recognizer. The stand-in recognizer reads stroke shapes, the same for every model, so the
// options keep nothing.
package com.google.mlkit.vision.digitalink;

public class DigitalInkRecognizerOptions {

    public static Builder builder(DigitalInkRecognitionModel model) {
        return new Builder();
    }

    public static class Builder {
        public DigitalInkRecognizerOptions build() {
            return new DigitalInkRecognizerOptions();
        }
    }
}
