package com.obledor.customkeykeyboard.settings;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Helpers shared by the settings screens: the floating keyboard button and the soft keyboard.
 */
public final class SettingsUtil {

    private SettingsUtil() {}

    /**
     * Hides the floating button while the soft keyboard takes part of the screen, and shows it
     * again when the keyboard closes.
     */
    public static void addViewListener(Activity activity, final View floatingButton) {
        final View root = activity.getWindow().getDecorView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect visible = new Rect();
            root.getWindowVisibleDisplayFrame(visible);
            boolean keyboardShown = root.getHeight() - visible.height() > root.getHeight() / 4;
            if (floatingButton instanceof FloatingActionButton) {
                if (keyboardShown) ((FloatingActionButton) floatingButton).hide();
                else ((FloatingActionButton) floatingButton).show();
            }
        });
    }

    public static void showKeyboard(View view) {
        view.requestFocus();
        getInputMethodManager(view).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(View view) {
        getInputMethodManager(view).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private static InputMethodManager getInputMethodManager(View view) {
        return (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
