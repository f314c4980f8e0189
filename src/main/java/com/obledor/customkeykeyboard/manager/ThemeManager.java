package com.obledor.customkeykeyboard.manager;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import com.obledor.customkeykeyboard.R;

/**
 * The keyboard's one theme, read once from the colour resources. Function keys (negative codes
 * and enter) have their own key and text colours; every key shows a darker colour while pressed.
 */
public class ThemeManager {

    private static final int[] PRESSED = {android.R.attr.state_pressed};
    private static ThemeManager sInstance;

    private final int mBackground;
    private final int mCandidateBackground;
    private final int mGestureTrail;
    private final int mKey;
    private final int mFunctionKey;
    private final int mKeyPressed;
    private final int mKeyText;
    private final int mFunctionKeyText;

    private ThemeManager(Resources res) {
        mBackground = res.getColor(R.color.kb_background, null);
        mCandidateBackground = res.getColor(R.color.kb_candidate_background, null);
        mGestureTrail = res.getColor(R.color.colorPrimary, null);
        mKey = res.getColor(R.color.kb_key, null);
        mFunctionKey = res.getColor(R.color.kb_function_key, null);
        mKeyPressed = res.getColor(R.color.kb_key_pressed, null);
        mKeyText = res.getColor(R.color.kb_key_text, null);
        mFunctionKeyText = res.getColor(R.color.kb_function_key_text, null);
    }

    public static ThemeManager get() {
        if (sInstance == null) {
            sInstance = new ThemeManager(ContextHolder.get().getResources());
        }
        return sInstance;
    }

    private static boolean isFunctionKey(int code) {
        return code < 0 || code == '\n';
    }

    public void setCandidateViewColor(View candidateView) {
        candidateView.setBackgroundColor(mCandidateBackground);
    }

    public int getKeyboardBackgroundColor() {
        return mBackground;
    }

    public int getGestureTrailColor() {
        return mGestureTrail;
    }

    public int getFrontKeyTextColor(int code) {
        return isFunctionKey(code) ? mFunctionKeyText : mKeyText;
    }

    /** A new background for the key of this code: its key colour, the pressed colour while pressed. */
    public Drawable getButtonDrawable(int code) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(PRESSED, new ColorDrawable(mKeyPressed));
        drawable.addState(new int[0], new ColorDrawable(isFunctionKey(code) ? mFunctionKey : mKey));
        return drawable;
    }

    public int getEmojiKeyboardButtonColor() {
        return mKeyText;
    }

    /** Background tint of the emoji buttons: the keyboard background, the pressed colour while pressed. */
    public ColorStateList getEmojiKeyboardPressedColor() {
        return new ColorStateList(new int[][] {PRESSED, new int[0]},
                new int[] {mKeyPressed, mBackground});
    }
}
