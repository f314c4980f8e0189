package com.obledor.customkeykeyboard.manager;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Copies text to the system clipboard and reads it back.
 */
public class ClipboardDataManager {

    private final Context mContext;

    public ClipboardDataManager(Context context) {
        mContext = context;
    }

    private ClipboardManager getClipboard() {
        return (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public void copy(String text) {
        getClipboard().setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * The clipboard's text, or "" when it holds none.
     */
    public String getClipData() {
        ClipData clip = getClipboard().getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) return "";
        CharSequence text = clip.getItemAt(0).coerceToText(mContext);
        return text == null ? "" : text.toString();
    }
}
