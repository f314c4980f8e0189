package com.obledor.customkeykeyboard.keyboard;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The view that draws a Keyboard and turns touches on its keys into key events. Built on the
 * framework's KeyboardView, which draws the keys, shows the key preview and repeats repeatable
 * keys; the events go to an OnKeyboardActionListener.
 */
@SuppressWarnings("deprecation")
public class KeyboardView extends android.inputmethodservice.KeyboardView {

    /**
     * Receives the key events (onKey, onText, onPress, onRelease) and the swipes (swipeLeft,
     * swipeRight, swipeUp, swipeDown) of a KeyboardView.
     */
    public interface OnKeyboardActionListener
            extends android.inputmethodservice.KeyboardView.OnKeyboardActionListener {
    }

    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
