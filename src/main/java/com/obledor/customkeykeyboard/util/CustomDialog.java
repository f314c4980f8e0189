/*
 * Builds an AlertDialog around the custom_dialog layout from what the Builder collected. Building
 * inflates the view and wires every part at once; show and dismiss only forward to the
 * AlertDialog. A text left null hides its view, so a dialog built without deny text has no deny
 * button, and the single-choice list appears only when listItems was called.
 */
package com.obledor.customkeykeyboard.util;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obledor.customkeykeyboard.R;

import java.util.List;

/**
 * A dialog with a title, a message or a single-choice list, and up to three buttons. A button
 * runs its listener, then closes the dialog; a list item only runs the item listener.
 */
public class CustomDialog {

    /**
     * Gets the position of the tapped list item, counted from 0.
     */
    public interface OnLvItemClickListener {
        void onItemClick(int position);
    }

    private final AlertDialog mDialog;

    private CustomDialog(Builder builder) {
        // AlertDialog.Builder.setView makes the inflated layout the whole dialog content.
        View view = LayoutInflater.from(builder.mContext).inflate(R.layout.custom_dialog, null);
        mDialog = new AlertDialog.Builder(builder.mContext).setView(view).create();

        setText(view.findViewById(R.id.title_text), builder.mTitle);
        setText(view.findViewById(R.id.message_text), builder.mMessage);
        setButton(view.findViewById(R.id.confirm_button), builder.mConfirmText, builder.mConfirmListener);
        setButton(view.findViewById(R.id.deny_button), builder.mDenyText, builder.mDenyListener);
        setButton(view.findViewById(R.id.third_button), builder.mThirdText, builder.mThirdListener);

        ListView listView = view.findViewById(R.id.list_view);
        // Without items the list view keeps whatever visibility the layout gives it.
        if (builder.mItems != null) {
            listView.setVisibility(View.VISIBLE);
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView.setAdapter(new ArrayAdapter<>(builder.mContext,
                    android.R.layout.simple_list_item_single_choice, builder.mItems));
            // Tapping another item moves the check mark through the single choice mode but leaves
            // the dialog open; closing is up to the item listener or a button.
            listView.setItemChecked(builder.mCheckedItem, true);
            final OnLvItemClickListener itemListener = builder.mItemListener;
            listView.setOnItemClickListener((parent, itemView, position, id) -> {
                if (itemListener != null) itemListener.onItemClick(position);
            });
        }
    }

    private static void setText(TextView textView, CharSequence text) {
        // GONE rather than INVISIBLE, so a missing title, message or button takes no space.
        if (text == null) textView.setVisibility(View.GONE);
        else textView.setText(text);
    }

    private void setButton(Button button, CharSequence text, final View.OnClickListener listener) {
        setText(button, text);
        // The listener runs before the dialog closes, and a button without a listener still closes
        // it, as the rationale dialog's cancel button does.
        button.setOnClickListener(view -> {
            if (listener != null) listener.onClick(view);
            mDialog.dismiss();
        });
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    public static class Builder {
        private final Context mContext;
        private CharSequence mTitle;
        private CharSequence mMessage;
        private CharSequence mConfirmText;
        private CharSequence mDenyText;
        private CharSequence mThirdText;
        private View.OnClickListener mConfirmListener;
        private View.OnClickListener mDenyListener;
        private View.OnClickListener mThirdListener;
        private List<String> mItems;
        private int mCheckedItem;
        private OnLvItemClickListener mItemListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder titleText(int resId) {
            // Context.getText keeps any styling in the resource string.
            mTitle = mContext.getText(resId);
            return this;
        }

        public Builder messageText(int resId) {
            mMessage = mContext.getText(resId);
            return this;
        }

        public Builder confirmText(int resId) {
            mConfirmText = mContext.getText(resId);
            return this;
        }

        public Builder denyText(int resId) {
            mDenyText = mContext.getText(resId);
            return this;
        }

        public Builder thirdText(int resId) {
            mThirdText = mContext.getText(resId);
            return this;
        }

        public Builder confirmListener(View.OnClickListener listener) {
            mConfirmListener = listener;
            return this;
        }

        public Builder denyListener(View.OnClickListener listener) {
            mDenyListener = listener;
            return this;
        }

        public Builder thirdListener(View.OnClickListener listener) {
            mThirdListener = listener;
            return this;
        }

        /**
         * Package-private, so only code in the util package can build a list dialog.
         */
        Builder listItems(List<String> items, int checkedItem, OnLvItemClickListener listener) {
            mItems = items;
            mCheckedItem = checkedItem;
            mItemListener = listener;
            return this;
        }

        public CustomDialog build() {
            return new CustomDialog(this);
        }
    }
}
