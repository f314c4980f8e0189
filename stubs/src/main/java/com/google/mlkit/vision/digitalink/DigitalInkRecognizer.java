// Stand-in for ML Kit digital ink recognition (not served by any registry): a recognizer of inks.
package com.google.mlkit.vision.digitalink;

import com.google.android.gms.tasks.Task;

public interface DigitalInkRecognizer {
    Task<RecognitionResult> recognize(Ink ink);
}
