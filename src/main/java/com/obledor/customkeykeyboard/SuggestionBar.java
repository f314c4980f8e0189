package com.obledor.customkeykeyboard;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obledor.customkeykeyboard.manager.SuggestionsManager.SuggestWord;

import java.util.List;

/**
 * The row of suggestions in the candidate bar. Its context is the SoftKeyboard whose layout
 * inflater built the input view; a tap on an entry picks it, a long press on an entry from the user
 * dictionary or the user history removes that word.
 */
public class SuggestionBar extends LinearLayout {

    public SuggestionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Replaces the entries with one per suggestion, in list order and of equal width; the
     * auto-correction is bold and coloured. Null or an empty list leaves the bar empty.
     */
    public void drawSuggestions(List<SuggestWord> suggestions) {
        removeAllViews();
        if (suggestions == null) return;

        for (final SuggestWord suggestion : suggestions) {
            TextView entry = new TextView(getContext());
            entry.setText(suggestion.getWord());
            entry.setGravity(Gravity.CENTER);
            entry.setSingleLine();
            entry.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimension(R.dimen.suggestion_text_size));
            entry.setTextColor(getResources().getColor(suggestion.isAutoCorrect()
                    ? R.color.suggestion_auto_correct_color : R.color.suggestion_text_color, null));
            if (suggestion.isAutoCorrect()) entry.setTypeface(Typeface.DEFAULT_BOLD);
            // Picking the word exactly as typed also adds it to the user dictionary.
            entry.setOnClickListener(v -> ((SoftKeyboard) getContext()).pickSuggestionManually(
                    suggestion.getWord(), suggestion.isUserTyped()));
            if (suggestion.isFromUserDictOrHistory()) {
                entry.setOnLongClickListener(v -> {
                    ((SoftKeyboard) getContext()).removeWordFromHistory(suggestion.getWord());
                    return true;
                });
            }
            addView(entry, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }
}
