package com.obledor.customkeykeyboard;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A popup over the keyboard with the what's-new text and a close button.
 */
public class WhatsNewWindow {

    private final int mKeyboardHeight;
    private PopupWindow mPopupWindow;

    public WhatsNewWindow(int keyboardHeight) {
        mKeyboardHeight = keyboardHeight;
    }

    /**
     * Shows the popup at the bottom of the anchor's window, as high as the keyboard. Nothing is
     * shown when willShow is false (the keyboard is not on screen).
     */
    public void showPopupWindow(View anchor, boolean willShow) {
        if (!willShow) {
            return;
        }
        View content = LayoutInflater.from(anchor.getContext()).inflate(R.layout.whats_new_window, null);
        content.findViewById(R.id.whats_new_close).setOnClickListener(v -> closePopupWindow());
        mPopupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, mKeyboardHeight);
        mPopupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    public void closePopupWindow() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }
}
