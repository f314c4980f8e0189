package com.obledor.customkeykeyboard.keyboard;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.voiceime.VoiceRecognitionTrigger;
import com.obledor.customkeykeyboard.R;
import com.obledor.customkeykeyboard.SoftKeyboard;
import com.obledor.customkeykeyboard.manager.GestureInterpreter;
import com.obledor.customkeykeyboard.manager.KeyMaster;
import com.obledor.customkeykeyboard.manager.ThemeManager;
import com.obledor.customkeykeyboard.manager.gesture.GestureConstants.GestureCommand;
import com.obledor.customkeykeyboard.util.Constants;
import com.obledor.customkeykeyboard.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The view of a LatinKeyboard. Taps go through the framework view to the SoftKeyboard. Every touch
 * also feeds a GestureInterpreter; once the touch reads as a gesture (swipe typing, a swipe on
 * delete, a vertical swipe, a drag on space) the key press is cancelled and the interpreter is
 * handed to SoftKeyboard.handleGestureEvent after each event. Holding a key with back keys for
 * KeyMaster.getLongPressDelay() ms types its first back key instead of the key.
 */
@SuppressWarnings("deprecation")
public class LatinKeyboardView extends KeyboardView {

    public enum CapsState {
        CAPS_OFF,
        CAPS_ON,    // the next letter only
        CAPS_LOCK,
        CAPS_SAME   // keep the current state (what non-Latin inputs report)
    }

    /** The shown caps state; never CAPS_SAME. */
    public CapsState mCapsLock = CapsState.CAPS_OFF;

    private SoftKeyboard mSoftKeyboard;
    private VoiceRecognitionTrigger mVoiceRecognitionTrigger;
    /** Code of each character key to the keys its long press offers (possibly none). */
    private final Map<Integer, List<MiKey>> mFrontToBackKeyMap = new HashMap<>();
    /** The gesture of the current touch, from finger down to finger up. */
    private GestureInterpreter mGesture;
    /** Set once the current touch is a gesture or a long press: the framework view got a cancel. */
    private boolean mKeyEventTaken = false;
    private Keyboard.Key mLongPressKey;
    private final Runnable mLongPressRunnable = this::sendLongPressKey;

    public LatinKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LatinKeyboardView init(SoftKeyboard softKeyboard, VoiceRecognitionTrigger trigger) {
        mSoftKeyboard = softKeyboard;
        mVoiceRecognitionTrigger = trigger;
        setOnKeyboardActionListener(softKeyboard);
        setBackgroundColor(ThemeManager.get().getKeyboardBackgroundColor());
        return this;
    }

    /**
     * Shows the keyboard; without voice recognition the voice key (-101) is taken out and the key
     * before it takes its place.
     *
     * @param layoutId the keyboard's Constants.KB_LAYOUT_* id; the keyboard already carries its
     *                 keys, so the view does not need it
     */
    public LatinKeyboardView setTheKeyboard(LatinKeyboard keyboard, int layoutId) {
        if (!mVoiceRecognitionTrigger.isInstalled()) {
            List<Keyboard.Key> keys = keyboard.getKeys();
            for (int i = 1; i < keys.size(); ++i) {
                Keyboard.Key key = keys.get(i);
                if (key.codes[0] == Constants.MIC_KEYCODE) {
                    keys.get(i - 1).width += key.gap + key.width;
                    keys.remove(i);
                    break;
                }
            }
        }
        setKeyboard(keyboard);
        return this;
    }

    /**
     * Maps every character key of the keyboard to its back keys, found by code in the rows of
     * LanguageManager.getBackKeysFromLocale; a key found in no row gets none.
     */
    public LatinKeyboardView setBackKeys(ArrayList<ArrayList<MiKey>> backKeys) {
        Map<Integer, List<MiKey>> backKeysByCode = new HashMap<>();
        for (ArrayList<MiKey> row : backKeys) {
            for (MiKey key : row) backKeysByCode.put(key.mCode, key.mBackKeys);
        }
        mFrontToBackKeyMap.clear();
        for (Keyboard.Key key : getKeyboard().getKeys()) {
            if (key.codes[0] > ' ') {
                List<MiKey> keys = backKeysByCode.get(key.codes[0]);
                mFrontToBackKeyMap.put(key.codes[0], keys != null ? keys : new ArrayList<>());
            }
        }
        return this;
    }

    public Map<Integer, List<MiKey>> getFrontToBackKeyMap() {
        return mFrontToBackKeyMap;
    }

    /**
     * Shifts the letters for CAPS_ON and CAPS_LOCK and labels the shift key with the state;
     * CAPS_SAME changes nothing.
     */
    public void setCapsState(CapsState state) {
        if (state == CapsState.CAPS_SAME) return;
        mCapsLock = state;
        setShifted(state != CapsState.CAPS_OFF);
        int shiftIndex = getKeyboard().getShiftKeyIndex();
        if (shiftIndex >= 0) {
            getKeyboard().getKeys().get(shiftIndex).label = getResources().getString(
                    state == CapsState.CAPS_OFF ? R.string.key_shift
                    : state == CapsState.CAPS_ON ? R.string.key_shift_on : R.string.key_caps_lock);
        }
        invalidateAllKeys();
    }

    /**
     * Off, then on for one letter, then locked, then off again.
     */
    public void cycleShiftState() {
        switch (mCapsLock) {
            case CAPS_OFF: setCapsState(CapsState.CAPS_ON); break;
            case CAPS_ON: setCapsState(CapsState.CAPS_LOCK); break;
            default: setCapsState(CapsState.CAPS_OFF);
        }
    }

    /**
     * Labels the language switch key (-105) with the language's short name.
     */
    public void setLanguage(String languageName) {
        for (Keyboard.Key key : getKeyboard().getKeys()) {
            if (key.codes[0] == Constants.LANGUAGE_SWITCH_KEYCODE) key.label = languageName;
        }
        invalidateAllKeys();
    }

    public int getKeyboardHeight() {
        return getKeyboard().getHeight();
    }

    public int getKeyboardWidth() {
        return getKeyboard().getMinWidth();
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        final int action = me.getActionMasked();
        final float x = me.getX() - getPaddingLeft();
        final float y = me.getY() - getPaddingTop();
        final Keyboard.Key key = findKey((int) x, (int) y);

        if (action == MotionEvent.ACTION_DOWN) {
            Keyboard.Key sizeKey = getKeyboard().getKeys().get(0);
            mGesture = new GestureInterpreter(sizeKey.width, sizeKey.height);
            mKeyEventTaken = false;
            startLongPress(key);
        } else if (key != mLongPressKey) {
            stopLongPress();
        }
        // A second finger makes the touch plain key presses (the framework view types each
        // finger's key); the rest of a touch ended by resetKeyboardEvent is dropped.
        if (me.getPointerCount() > 1 && !mKeyEventTaken) {
            stopLongPress();
            mGesture = null;
        }
        if (mGesture == null) return mKeyEventTaken || super.onTouchEvent(me);

        mGesture.addPoint(x, y, key != null ? key.codes : null,
                key != null && key.label != null ? key.label.toString() : "");
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            stopLongPress();
            mGesture.setGestureFinished();
        }
        if (mGesture.interpretGesturePoints(mFrontToBackKeyMap) != GestureCommand.NO_GESTURE) {
            takeKeyEvent();
            mSoftKeyboard.handleGestureEvent(mGesture);
        }
        return mKeyEventTaken || super.onTouchEvent(me);
    }

    private Keyboard.Key findKey(int x, int y) {
        for (Keyboard.Key key : getKeyboard().getKeys()) {
            if (key.isInside(x, y)) return key;
        }
        return null;
    }

    /**
     * Ends the framework view's handling of the current touch (key preview, repeat, the key sent
     * on finger up); the rest of the touch goes to the gesture only.
     */
    private void takeKeyEvent() {
        if (mKeyEventTaken) return;
        mKeyEventTaken = true;
        stopLongPress();
        long now = SystemClock.uptimeMillis();
        MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    private void startLongPress(Keyboard.Key key) {
        stopLongPress();
        if (key == null) return;
        List<MiKey> backKeys = mFrontToBackKeyMap.get(key.codes[0]);
        if (backKeys != null && !backKeys.isEmpty()) {
            mLongPressKey = key;
            postDelayed(mLongPressRunnable, KeyMaster.getLongPressDelay());
        }
    }

    private void stopLongPress() {
        removeCallbacks(mLongPressRunnable);
        mLongPressKey = null;
    }

    private void sendLongPressKey() {
        int code = mFrontToBackKeyMap.get(mLongPressKey.codes[0]).get(0).mCode;
        takeKeyEvent();
        sendOnKey(code);
        sendOnRelease(code);
    }

    /**
     * Ends the current touch's key and gesture handling, e.g. after a gesture deleted a word.
     */
    public void resetKeyboardEvent() {
        takeKeyEvent();
        mGesture = null;
    }

    @Override
    public void closing() {
        super.closing();
        stopLongPress();
    }

    // Key events sent for the other inputs (secondary, emoji, handwriting), as if typed here

    public void sendOnKey(int code) {
        mSoftKeyboard.onKey(code, new int[] {code});
    }

    public void sendOnPress(int code) {
        mSoftKeyboard.onPress(code);
    }

    public void sendOnRelease(int code) {
        mSoftKeyboard.onRelease(code);
    }

    /**
     * A whole key press: press, key, release.
     */
    public void sendKey(int code) {
        sendOnPress(code);
        sendOnKey(code);
        sendOnRelease(code);
    }

    public void sendEmojiKey(String emoji) {
        mSoftKeyboard.onKey(Constants.EMOJI_CHAR_KEYCODE, StringUtil.convertStringToUnicodeInt(emoji));
    }

    /**
     * Commits handwritten text and refreshes the handwriting candidates; null only refreshes them.
     */
    public void sendHandwrittenKey(String text) {
        mSoftKeyboard.onKey(Constants.HANDWRITING_CHAR_KEYCODE, text != null ? StringUtil.convertStringToUnicodeInt(text) : null);
    }
}
