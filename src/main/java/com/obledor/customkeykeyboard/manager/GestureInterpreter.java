package com.obledor.customkeykeyboard.manager;

import com.obledor.customkeykeyboard.keyboard.MiKey;
import com.obledor.customkeykeyboard.manager.gesture.GestureConstants.GestureCommand;
import com.obledor.customkeykeyboard.manager.gesture.GesturePoint;
import com.obledor.customkeykeyboard.util.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Collects the touch points of one gesture on the Latin keyboard, from finger down to finger up,
 * and reads a command from them.
 * <p>
 * The keyboard view creates one interpreter per gesture, with the size of a key, calls
 * {@link #addPoint} for every MotionEvent (down, each move, up) and {@link #setGestureFinished}
 * after the up event; after each call it may hand the interpreter to
 * SoftKeyboard.handleGestureEvent. Distances are measured in keys: a key width horizontally, a key
 * height vertically.
 */
public class GestureInterpreter {

    private final float mKeyWidth;
    private final float mKeyHeight;
    /** The keys passed, in order, without the same key twice in a row. */
    private final List<GesturePoint> mPoints = new ArrayList<>();
    private boolean mHasStart = false;
    private float mStartX;
    private float mStartY;
    private float mLastX;
    private float mLastY;
    /** Where the cursor steps already handed out by getCursorMovement end. */
    private float mCursorX;
    /** Set once the finger has gone half a key width sideways from the start. */
    private boolean mDragged = false;
    private boolean mFinished = false;

    public GestureInterpreter(int keyWidth, int keyHeight) {
        mKeyWidth = keyWidth;
        mKeyHeight = keyHeight;
    }

    /**
     * Adds a touch point.
     *
     * @param x        x of the point in the keyboard view
     * @param y        y of the point in the keyboard view
     * @param keyCodes codes of the key under the point, or null outside any key (the point then
     *                 only moves the finger position)
     * @param keyLabel label of that key, as the swipe preview shows it ("" for none)
     */
    public void addPoint(float x, float y, int[] keyCodes, String keyLabel) {
        if (!mHasStart) {
            mHasStart = true;
            mStartX = mCursorX = x;
            mStartY = y;
        }
        mLastX = x;
        mLastY = y;
        if (Math.abs(x - mStartX) >= mKeyWidth / 2) {
            mDragged = true;
        }
        if (keyCodes != null && keyCodes.length > 0 && (mPoints.isEmpty()
                || mPoints.get(mPoints.size() - 1).mKeyCode[0] != keyCodes[0])) {
            mPoints.add(new GesturePoint(keyCodes, keyLabel));
        }
    }

    /** Marks the end of the gesture (finger up). */
    public void setGestureFinished() {
        mFinished = true;
    }

    public boolean isGestureFinished() {
        return mFinished;
    }

    /** True while no key has been passed. */
    public boolean isEmpty() {
        return mPoints.isEmpty();
    }

    public List<GesturePoint> getPoints() {
        return mPoints;
    }

    /**
     * The whole key widths the finger moved sideways since the last call (negative to the left).
     */
    public int getCursorMovement() {
        int steps = (int) ((mLastX - mCursorX) / mKeyWidth);
        mCursorX += steps * mKeyWidth;
        return steps;
    }

    /**
     * Reads the gesture so far:
     * <ul>
     * <li>started on delete and half a key width sideways: left DELETE_LAST_WORD, right DELETE;</li>
     * <li>started on space and dragged half a key width sideways: CURSOR_MOVEMENT;</li>
     * <li>started on a character key, at least a key height up or down and less than a key width
     * sideways: SHOW_NUMBER_ROW (up) or HIDE_NUMBER_ROW (down);</li>
     * <li>two or more keys passed, all character keys: SWIPE_TYPING, or
     * SWIPE_TYPING_WITH_LAST_PUNCT when the last one is punctuation;</li>
     * <li>else NO_GESTURE.</li>
     * </ul>
     *
     * @param keyMap front code to back keys of the keyboard; its codes are the character keys
     */
    public GestureCommand interpretGesturePoints(Map<Integer, List<MiKey>> keyMap) {
        if (mPoints.isEmpty()) {
            return GestureCommand.NO_GESTURE;
        }
        int startCode = mPoints.get(0).mKeyCode[0];
        float dx = mLastX - mStartX;
        float dy = mLastY - mStartY;
        if (startCode == Constants.DELETE_KEYCODE) {
            if (Math.abs(dx) < mKeyWidth / 2) {
                return GestureCommand.NO_GESTURE;
            }
            return dx < 0 ? GestureCommand.DELETE_LAST_WORD : GestureCommand.DELETE;
        }
        if (startCode == Constants.SPACE_KEYCODE) {
            return mDragged ? GestureCommand.CURSOR_MOVEMENT : GestureCommand.NO_GESTURE;
        }
        if (!keyMap.containsKey(startCode)) {
            return GestureCommand.NO_GESTURE;
        }
        if (Math.abs(dy) >= mKeyHeight && Math.abs(dx) < mKeyWidth) {
            return dy < 0 ? GestureCommand.SHOW_NUMBER_ROW : GestureCommand.HIDE_NUMBER_ROW;
        }
        if (mPoints.size() < 2) {
            return GestureCommand.NO_GESTURE;
        }
        for (GesturePoint point : mPoints) {
            if (!keyMap.containsKey(point.mKeyCode[0])) {
                return GestureCommand.NO_GESTURE;
            }
        }
        int lastCode = mPoints.get(mPoints.size() - 1).mKeyCode[0];
        return Character.isLetterOrDigit(lastCode)
                ? GestureCommand.SWIPE_TYPING : GestureCommand.SWIPE_TYPING_WITH_LAST_PUNCT;
    }
}
