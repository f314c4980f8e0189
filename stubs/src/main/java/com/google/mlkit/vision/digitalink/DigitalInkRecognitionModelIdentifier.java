// Stand-in for ML Kit digital ink recognition (not served by any registry): names a recognition
// model by its BCP 47 language tag. Every well-formed tag has a model here.
package com.google.mlkit.vision.digitalink;

import com.google.mlkit.common.MlKitException;

import java.util.Locale;

public final class DigitalInkRecognitionModelIdentifier {
    private final String mLanguageTag;

    private DigitalInkRecognitionModelIdentifier(String languageTag) {
        mLanguageTag = languageTag;
    }

    /** Throws for a tag that names no language. */
    public static DigitalInkRecognitionModelIdentifier fromLanguageTag(String languageTag)
            throws MlKitException {
        if (Locale.forLanguageTag(languageTag).getLanguage().isEmpty()) {
            throw new MlKitException("Invalid language tag: " + languageTag, MlKitException.INVALID_ARGUMENT);
        }
        return new DigitalInkRecognitionModelIdentifier(languageTag);
    }

    public String getLanguageTag() {
        return mLanguageTag;
    }
}
