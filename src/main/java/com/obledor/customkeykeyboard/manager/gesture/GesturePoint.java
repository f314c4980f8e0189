package com.obledor.customkeykeyboard.manager.gesture;

/**
 * A key passed by a gesture: the codes of the key (the first one is the code it types) and its
 * label.
 */
public class GesturePoint {
    public final int[] mKeyCode;
    public final String mKeyLabel;

    public GesturePoint(int[] keyCode, String keyLabel) {
        mKeyCode = keyCode;
        mKeyLabel = keyLabel;
    }
}
