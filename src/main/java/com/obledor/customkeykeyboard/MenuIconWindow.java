package com.obledor.customkeykeyboard;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.obledor.customkeykeyboard.manager.KeyMaster;
import com.obledor.customkeykeyboard.manager.SoundManager;
import com.obledor.customkeykeyboard.settings.SettingsAudio;
import com.obledor.customkeykeyboard.settings.SettingsTyping;

/**
 * The menu icon's window, shown over the keyboard below the candidate bar: opens the typing and
 * the sound settings screens and turns the key sound on or off. The window is built on first use
 * and again after release().
 */
public class MenuIconWindow {

    private final SoftKeyboard mSoftKeyboard;
    private PopupWindow mPopupWindow;

    /**
     * @param isPaidVersion the menu is the same in both versions, so the flag changes nothing
     */
    public MenuIconWindow(SoftKeyboard softKeyboard, boolean isPaidVersion) {
        mSoftKeyboard = softKeyboard;
    }

    /**
     * Closes the window when it is open, else opens it under the anchor, as high as the keyboard.
     */
    public void toggleMenuWindow(View anchor, int keyboardHeight) {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            close();
            return;
        }
        if (mPopupWindow == null) mPopupWindow = createPopupWindow();
        mPopupWindow.setHeight(keyboardHeight);
        mPopupWindow.showAsDropDown(anchor);
    }

    public void close() {
        if (mPopupWindow != null) mPopupWindow.dismiss();
    }

    /**
     * Closes the window and drops it, so the next toggle builds it with the current settings.
     */
    public void release() {
        close();
        mPopupWindow = null;
    }

    private PopupWindow createPopupWindow() {
        View content = mSoftKeyboard.getLayoutInflater().inflate(R.layout.menu_window_layout, null);
        content.findViewById(R.id.menu_typing_settings).setOnClickListener(
                v -> openSettings(SettingsTyping.class));
        content.findViewById(R.id.menu_audio_settings).setOnClickListener(
                v -> openSettings(SettingsAudio.class));
        final Button soundToggle = content.findViewById(R.id.menu_sound_toggle);
        setSoundLabel(soundToggle);
        soundToggle.setOnClickListener(v -> {
            SoundManager.get().setAudioEnable(!KeyMaster.getAudioEnable());
            setSoundLabel(soundToggle);
            SoundManager.get().play();
        });
        return new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, 0);
    }

    private void setSoundLabel(Button soundToggle) {
        soundToggle.setText(KeyMaster.getAudioEnable()
                ? R.string.menu_sound_on : R.string.menu_sound_off);
    }

    /**
     * A settings screen started from the service needs a task of its own.
     */
    private void openSettings(Class<?> activity) {
        close();
        mSoftKeyboard.startActivity(new Intent(mSoftKeyboard, activity)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
