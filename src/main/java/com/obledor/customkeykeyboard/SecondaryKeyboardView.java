package com.obledor.customkeykeyboard;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.util.AttributeSet;

import com.obledor.customkeykeyboard.keyboard.KeyboardView;
import com.obledor.customkeykeyboard.keyboard.LatinKeyboardView;
import com.obledor.customkeykeyboard.manager.ThemeManager;

/**
 * The symbols keyboard, or the numeric one for number, phone and date fields. Its keys go straight
 * to the SoftKeyboard; the key with code -106 leads back to the letters. The keys are stretched to
 * the main keyboard's height, so switching keeps the input view's size.
 */
@SuppressWarnings("deprecation")
public class SecondaryKeyboardView extends KeyboardView {

    private int mKeyboardHeight = 0;
    /** The keyboard whose keys were last stretched, so no keyboard is stretched twice. */
    private Keyboard mFittedKeyboard;

    public SecondaryKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the symbols keyboard with the main keyboard's key preview setting.
     */
    public void init(SoftKeyboard softKeyboard, LatinKeyboardView mainKeyboard) {
        setOnKeyboardActionListener(softKeyboard);
        setBackgroundColor(ThemeManager.get().getKeyboardBackgroundColor());
        setPreviewEnabled(mainKeyboard != null && mainKeyboard.isPreviewEnabled());
        setKeyboard(new Keyboard(getContext(), R.xml.kb_symbols));
    }

    public void setKeyboardHeight(int height) {
        mKeyboardHeight = height;
        fitKeysToHeight();
    }

    /**
     * Replaces the symbols with the numeric keyboard until the input view is built again.
     */
    public void setNumericKeyboard() {
        setKeyboard(new Keyboard(getContext(), R.xml.kb_numeric));
        fitKeysToHeight();
    }

    private void fitKeysToHeight() {
        Keyboard keyboard = getKeyboard();
        if (mKeyboardHeight <= 0 || keyboard == mFittedKeyboard) return;
        float scale = (float) mKeyboardHeight / keyboard.getHeight();
        for (Keyboard.Key key : keyboard.getKeys()) {
            key.y = Math.round(key.y * scale);
            key.height = Math.round(key.height * scale);
        }
        mFittedKeyboard = keyboard;
        // Set again, so the view measures and draws the stretched keys.
        setKeyboard(keyboard);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mKeyboardHeight > 0) {
            setMeasuredDimension(getMeasuredWidth(),
                    mKeyboardHeight + getPaddingTop() + getPaddingBottom());
        }
    }
}
