/*
 * Handwriting input panel: a DrawingView passes strokes to a StrokeManager, whose recognition
 * results arrive in onContentChanged, replace the candidate list and prompt the main keyboard.
 * Tapping space commits the first candidate, or a space if there is none, and a long press on
 * space sends a language switch. Backspace sends deletes and repeats while held, a switch shows or
 * hides the punctuation grid, and other buttons send their key codes to the main keyboard. init
 * must be called after inflation and before use, and setKeyboardHeight fixes the panel height;
 * colors come from ThemeManager.
 */
package com.obledor.customkeykeyboard;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.inputmethodservice.Keyboard;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.obledor.customkeykeyboard.handwriting.DrawingView;
import com.obledor.customkeykeyboard.handwriting.StrokeManager;
import com.obledor.customkeykeyboard.keyboard.LatinKeyboardView;
import com.obledor.customkeykeyboard.manager.KeyMaster;
import com.obledor.customkeykeyboard.manager.ThemeManager;
import com.obledor.customkeykeyboard.util.Constants;
import com.obledor.customkeykeyboard.util.DisplayUtil;
import com.obledor.customkeykeyboard.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HandwritingKeyboardView extends LinearLayout implements View.OnClickListener, StrokeManager.ContentChangedListener {

    private static final String TAG = "HandwritingKeyboardView";

    /**
     * Created with this view as its listener, so recognition results arrive in onContentChanged.
     */
    private final StrokeManager mStrokeManager = new StrokeManager(this);
    private DrawingView mDrawingView;
    private ViewGroup mPunctuationContainer;
    /**
     * Zero until a non-zero height is applied; setKeyboardHeight resizes only while it is zero.
     */
    private int mKeyboardHeight = 0;
    /** Set once a press of the space key has run its long-press action. */
    private boolean mSpaceLongPressed = false;
    /**
     * Latest recognition candidates; the entry at index 0 is what a space tap commits.
     */
    private final List<String> mSuggestions = new ArrayList<>();
    /**
     * Fixed punctuation set handed out as copies by getDefaultSuggestions.
     */
    private final List<String> mDefaultSuggestions = new ArrayList<>(Arrays.asList("！", "？", "。", "，", "...", "（", "）"));
    private LatinKeyboardView mMainKeyboard;
    private final boolean mIsPortraitOrientation;

    public HandwritingKeyboardView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        mIsPortraitOrientation = DisplayUtil.isPortraitOrientation();
    }

    /**
     * Order matters: setThemeColor looks up mDrawingView and mPunctuationContainer, and the
     * listener setup and stroke-manager hookup below then use them, so init must run after the
     * layout is inflated.
     */
    public void init(LatinKeyboardView mainKeyboard) {
        mMainKeyboard = mainKeyboard;

        setThemeColor();
        setupOnClickListeners();

        mDrawingView.setStrokeManager(mStrokeManager);
        mStrokeManager.setActiveModel("zh-Hani-TW");
        mStrokeManager.checkActiveModel();
    }

    /**
     * Applies the height and resizes the bottom row only while no height is stored, so later calls
     * just close the punctuation panel.
     */
    public void setKeyboardHeight(int height) {
        if (mKeyboardHeight == 0) {
            mKeyboardHeight = height;
            final LinearLayout layout = findViewById(R.id.handwriting_layout);
            layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            resizeBottomRow();
        }
        closePunctuationView();
    }

    public int getKeyboardHeight() {
        return mKeyboardHeight;
    }

    public void checkLanguageModel() {
        mStrokeManager.checkActiveModel();
    }

    /**
     * Returns a copy, so callers cannot change the list that space and backspace consult.
     */
    public List<String> getSuggestions() {
        return new ArrayList<>(mSuggestions);
    }

    public List<String> getDefaultSuggestions() {
        return new ArrayList<>(mDefaultSuggestions);
    }

    public void closePunctuationView() {
        if (mPunctuationContainer != null) {
            mPunctuationContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Drops the drawn strokes, the recognizer's stroke state and the candidates together, so
     * nothing from the previous character carries over.
     */
    public void reset() {
        mDrawingView.clear();
        mStrokeManager.reset();
        mSuggestions.clear();
    }

    /**
     * Besides coloring, this binds mDrawingView and mPunctuationContainer, which the rest of the
     * class relies on.
     */
    private void setThemeColor() {
        findViewById(R.id.handwriting_layout).setBackground(new ColorDrawable(ThemeManager.get().getKeyboardBackgroundColor()));
        mDrawingView = findViewById(R.id.drawing_view);
        mDrawingView.setStrokeColor(ThemeManager.get().getGestureTrailColor());
        mDrawingView.setBackground(new ColorDrawable(ThemeManager.get().getKeyboardBackgroundColor()));
        Button switchBtn = findViewById(R.id.handwriting_punctuations_switch);
        switchBtn.setTextColor(ThemeManager.get().getFrontKeyTextColor(Keyboard.KEYCODE_MODE_CHANGE));
        switchBtn.setBackground(ThemeManager.get().getButtonDrawable(Keyboard.KEYCODE_MODE_CHANGE));
        mPunctuationContainer = findViewById(R.id.punctuations_container);
        for (int i = 0; i < mPunctuationContainer.getChildCount(); ++i) {
            ViewGroup row = (ViewGroup) mPunctuationContainer.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); ++j) {
                Button button = (Button) row.getChildAt(j);
                // A punctuation button's theme key is the first code point of its label.
                int code = StringUtil.convertStringToUnicodeInt(button.getText().toString())[0];
                button.setTextColor(ThemeManager.get().getFrontKeyTextColor(code));
                button.setBackground(ThemeManager.get().getButtonDrawable(code));
            }
        }
        ViewGroup bottomRow = findViewById(R.id.handwriting_bottom_row);
        for (int i = 0; i < bottomRow.getChildCount(); ++i) {
            View v = bottomRow.getChildAt(i);
            // Bottom-row views carry their key code as a String tag, which selects their colors.
            int keycode = StringUtil.stringToNumber((String) v.getTag());
            if (v instanceof Button) {
                Button button = (Button) v;
                button.setTextColor(ThemeManager.get().getFrontKeyTextColor(keycode));
                button.setBackground(ThemeManager.get().getButtonDrawable(keycode));
            } else if (v instanceof ImageButton) {
                ImageButton imageButton = (ImageButton) v;
                imageButton.setColorFilter(ThemeManager.get().getFrontKeyTextColor(keycode));
                imageButton.setBackground(ThemeManager.get().getButtonDrawable(keycode));
            }
        }
    }

    /**
     * Punctuation buttons, the switch and every bottom-row view send clicks to onClick; backspace
     * also gets a repeating touch listener, and space is rewired below.
     */
    private void setupOnClickListeners() {
        findViewById(R.id.handwriting_backspace).setOnTouchListener(createOnTouchListener());
        final Button switchButton = findViewById(R.id.handwriting_punctuations_switch);
        switchButton.setOnClickListener(this);
        for (int i = 0; i < mPunctuationContainer.getChildCount(); ++i) {
            ViewGroup container = (ViewGroup) mPunctuationContainer.getChildAt(i);
            for (int j = 0; j < container.getChildCount(); j++) {
                container.getChildAt(j).setOnClickListener(this);
            }
        }
        ViewGroup bottomRow = findViewById(R.id.handwriting_bottom_row);
        for (int i = 0; i < bottomRow.getChildCount(); ++i) {
            bottomRow.getChildAt(i).setOnClickListener(this);
        }
        // spacebar gets some special attention
        Button spaceButton = bottomRow.findViewById(R.id.handwriting_space);
        // Space's click listener is removed so onClick never handles it; its touch listener
        // commits on release and its long-click listener switches language.
        spaceButton.setOnClickListener(null);
        spaceButton.setOnLongClickListener(
                new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        mSpaceLongPressed = true;
                        mMainKeyboard.sendOnKey(Constants.LANGUAGE_SWITCH_KEYCODE);
                        return true;
                    }
                });
        spaceButton.setOnTouchListener(
                new OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        String sendMessage = null;
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                // Cleared on each press so a previous long press does not swallow
                                // this release.
                                mSpaceLongPressed = false;
                                mMainKeyboard.sendOnPress(Constants.SPACE_KEYCODE);
                                break;
                            case MotionEvent.ACTION_UP:
                                // After the long-press action, the release only ends the press.
                                if (mSpaceLongPressed) {
                                    mMainKeyboard.sendOnRelease(Constants.SPACE_KEYCODE);
                                    break;
                                }
                                // The top candidate is read before reset clears the list; with no
                                // candidate a plain space is sent.
                                if (!mSuggestions.isEmpty()) {
                                    sendMessage = mSuggestions.get(0);
                                }
                                reset();
                                if (sendMessage != null) {
                                    mMainKeyboard.sendHandwrittenKey(sendMessage);
                                } else {
                                    mMainKeyboard.sendOnKey(Constants.SPACE_KEYCODE);
                                }
                                mMainKeyboard.sendOnRelease(Constants.SPACE_KEYCODE);
                                break;
                        }
                        // Returning false leaves the event to the button, which is what lets its
                        // long-click detection run.
                        return false;
                    }
                });
    }

    /**
     * Minimum height is the first child's natural height plus half the keyboard size value; for
     * example 120 + 30/2 gives 135, applied to every Button and ImageButton in the row.
     */
    private void resizeBottomRow() {
        final ViewGroup bottomRow = findViewById(R.id.handwriting_bottom_row);
        if (bottomRow == null || bottomRow.getChildAt(0) == null) {
            return;
        }
        View bottom = bottomRow.getChildAt(0);
        bottom.measure(0, 0);
        // height of buttons -> take measured height of the bottom row button, and add half the keyboard size value
        int newHeight = bottom.getMeasuredHeight() + KeyMaster.getKbdSizeValue(mIsPortraitOrientation)/2;
        for (int j = 0; j < bottomRow.getChildCount(); ++j) {
            View button = bottomRow.getChildAt(j);
            if (button instanceof Button) {
                // Buttons need both calls: setMinimumHeight for the view and setMinHeight for the
                // text view's own minimum.
                button.setMinimumHeight(newHeight);
                ((Button) button).setMinHeight(newHeight);
            } else if (button instanceof ImageButton) {
                button.setMinimumHeight(newHeight);
            }
        }
    }

    // The proposed character for a stroke sequence is calculated and send back for processing in the mainKeyboard.
    @Override
    public void onContentChanged(List<String> result) {
        // Null or empty results are ignored, so the previous candidates stay in place.
        if (result != null && !result.isEmpty()) {
            mSuggestions.clear();
            mSuggestions.addAll(result);
            mMainKeyboard.sendHandwrittenKey(null);
        }
    }

    @Override
    public void onClick(View view) {
        // Every tap first discards the strokes and candidates, so pressing any key abandons the
        // character being written.
        reset();
        final String btnString;
        int code;
        // By the time backspace is clicked, its touch listener has already done the deleting; the
        // click only clears handwriting and notifies the keyboard.
        if (view.getId() == R.id.handwriting_backspace) {
            mMainKeyboard.sendHandwrittenKey(null);
            return;
        } else if (view.getId() == R.id.handwriting_punctuations_switch) {
            // Toggles the punctuation grid between visible and gone.
            int visibility = (mPunctuationContainer.getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE;
            mPunctuationContainer.setVisibility(visibility);
            mMainKeyboard.sendOnPress(Keyboard.KEYCODE_MODE_CHANGE);
            return;
        } else if (view.getTag() != null) {
            // button with a keycode tag
            btnString = (String) view.getTag();
            code = StringUtil.stringToNumber(btnString);
        } else {
            // symbol of pressed button
            btnString = ((Button) view).getText().toString();
            code = StringUtil.convertStringToUnicodeInt(btnString)[0];
        }
        mMainKeyboard.sendKey(code);
        mMainKeyboard.sendHandwrittenKey(null);
    }

    /**
     * Repeats delete while held: on press, then after 400 ms, then every 50 ms until release.
     * Holding for 1 s gives repeats at 400, 450 and so on up to 1000 ms, 13 in all.
     */
    private View.OnTouchListener createOnTouchListener() {
        return new View.OnTouchListener() {
            final int FIRST_REPEAT_DELAY = 400;
            final int REPEAT_DELAY = 50;
            boolean running = false;
            final Handler repeatedHandler = new Handler();
            final Runnable sendKeyRunnable = new Runnable() {
                @Override
                public void run() {
                    if (running) {
                        mMainKeyboard.sendOnKey(Keyboard.KEYCODE_DELETE);
                        repeatedHandler.postDelayed(sendKeyRunnable, REPEAT_DELAY);
                    }
                }
            };

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mMainKeyboard.sendOnPress(Keyboard.KEYCODE_DELETE);
                        // With candidates present the initial press leaves the text alone, though
                        // held repeats still delete.
                        if (mSuggestions.isEmpty()) {
                            // delete the character in front of the cursor
                            mMainKeyboard.sendOnKey(Keyboard.KEYCODE_DELETE);
                        }
                        running = true;
                        // Pausing allows distinguishing between single click versus continuously holding down the button
                        repeatedHandler.postDelayed(sendKeyRunnable, FIRST_REPEAT_DELAY);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        running = false;
                        // Removing the pending run stops the repeat chain at once.
                        repeatedHandler.removeCallbacks(sendKeyRunnable);
                        mMainKeyboard.sendOnRelease(Keyboard.KEYCODE_DELETE);
                        break;
                }
                // Returning false lets the view's own click handling run after this listener.
                return false;
            }
        };
    }
}
