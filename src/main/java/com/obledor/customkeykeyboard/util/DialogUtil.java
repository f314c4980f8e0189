/*
 * Builds the settings screens' dialogs. One method wraps a caller's view in an AlertDialog. The
 * others go through CustomDialog.Builder, giving a titled single-choice list or a message with an
 * OK button and an optional title. The paid-version notice reuses the message dialog.
 */
package com.obledor.customkeykeyboard.util;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.obledor.customkeykeyboard.R;

import java.util.ArrayList;

/**
 * Builds the dialogs of the settings screens.
 */
public final class DialogUtil {

    /**
     * Private constructor: the class holds only static factory methods.
     */
    private DialogUtil() {}

    /**
     * A dialog showing the given view, which brings its own controls.
     */
    public static AlertDialog createBasicDialog(Context context, View view) {
        return new AlertDialog.Builder(context).setView(view).create();
    }

    public static CustomDialog createListViewDialog(Context context, int titleId, ArrayList<String> items,
            int checkedItem, CustomDialog.OnLvItemClickListener listener) {
        return new CustomDialog.Builder(context)
                .titleText(titleId)
                .listItems(items, checkedItem, listener)
                .build();
    }

    /**
     * @param titleId -1 for no title
     */
    public static CustomDialog createInfoDialog(Context context, int titleId, int summaryId) {
        CustomDialog.Builder builder = new CustomDialog.Builder(context)
                .messageText(summaryId)
                .confirmText(android.R.string.ok);
        // Only -1 means no title; any other value, 0 included, is passed to titleText as a
        // resource id.
        if (titleId != -1) builder.titleText(titleId);
        return builder.build();
    }

    /**
     * An info dialog whose title and message are both the paid-version strings.
     */
    public static CustomDialog createUpgradeToPaidVersionDialog(Context context) {
        return createInfoDialog(context, R.string.upgrade_to_paid_version_title,
                R.string.upgrade_to_paid_version_summary);
    }
}
