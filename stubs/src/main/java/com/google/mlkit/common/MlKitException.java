// Stand-in for ML Kit's common exception (com.google.mlkit:common, not served by any registry).
package com.google.mlkit.common;

public class MlKitException extends Exception {
    public static final int INVALID_ARGUMENT = 3;

    public MlKitException(String message, int errorCode) {
        super(message);
    }
}
