/*
 * Feeds GestureInterpreter touch points, each with coordinates, the touched key's codes and its
 * label, on keys 100 x 150 px. It checks the GestureCommand that interpretGesturePoints infers.
 * Most cases go through drag(), a fresh interpreter with a start and an end point. Other cases add
 * points to one interpreter to check cursor steps, swipe typing and the finished state. mKeyMap
 * holds the codes that count as character keys.
 */
package com.obledor.customkeykeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obledor.customkeykeyboard.keyboard.MiKey;
import com.obledor.customkeykeyboard.manager.GestureInterpreter;
import com.obledor.customkeykeyboard.manager.gesture.GestureConstants.GestureCommand;
import com.obledor.customkeykeyboard.manager.gesture.GesturePoint;

import org.junit.Test;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Keys are 100 x 150 px; the key map holds the letters and the period. */
public class GestureInterpreterTest {

    /**
     * The codes the touched key carries when it is delete, space or shift.
     */
    private static final int[] DEL = {-5};
    private static final int[] SPACE = {' '};
    private static final int[] SHIFT = {-1};

    /**
     * Filled by the constructor with the 26 letters and the period, each mapped to a one-key list.
     */
    private final Map<Integer, List<MiKey>> mKeyMap = new HashMap<>();

    public GestureInterpreterTest() {
        for (char c : "abcdefghijklmnopqrstuvwxyz.".toCharArray()) {
            mKeyMap.put((int) c, Collections.singletonList(new MiKey('1')));
        }
    }

    private static int[] key(char c) {
        return new int[] {c};
    }

    /** A straight drag from (x, y) by (dx, dy), starting on startKey and ending on endKey. */
    private GestureCommand drag(int[] startKey, float x, float y, float dx, float dy, int[] endKey) {
        // A new interpreter per drag, so points from earlier cases never carry over.
        GestureInterpreter gesture = new GestureInterpreter(100, 150);
        gesture.addPoint(x, y, startKey, "");
        gesture.addPoint(x + dx, y + dy, endKey, "");
        return gesture.interpretGesturePoints(mKeyMap);
    }

    @Test
    public void dragsFromDeleteAndSpace() {
        // From delete, 60 px left ending on another key deletes the last word. 60 px right with 10
        // px of drift is a plain delete, and 20 px is too short for either. On space, 30 px is too
        // short too.
        assertEquals(GestureCommand.DELETE_LAST_WORD, drag(DEL, 900, 300, -60, 0, key('m')));
        assertEquals(GestureCommand.DELETE, drag(DEL, 900, 300, 60, 10, DEL));
        assertEquals(GestureCommand.NO_GESTURE, drag(DEL, 900, 300, -20, 0, DEL));
        assertEquals(GestureCommand.NO_GESTURE, drag(SPACE, 500, 450, 30, 0, SPACE));

        GestureInterpreter gesture = new GestureInterpreter(100, 150);
        gesture.addPoint(500, 450, SPACE, " ");
        // A 260 px drag along space is a cursor movement of 2 steps. The second read gives 0
        // because the steps were already taken.
        gesture.addPoint(760, 450, SPACE, " ");
        assertEquals(GestureCommand.CURSOR_MOVEMENT, gesture.interpretGesturePoints(mKeyMap));
        assertEquals(2, gesture.getCursorMovement());
        assertEquals(0, gesture.getCursorMovement());
        // Back to the start: still a cursor drag, the steps count from where the last call ended.
        gesture.addPoint(500, 450, SPACE, " ");
        assertEquals(GestureCommand.CURSOR_MOVEMENT, gesture.interpretGesturePoints(mKeyMap));
        assertEquals(-2, gesture.getCursorMovement());
    }

    @Test
    public void verticalSwipesFromACharacterKey() {
        // From s, 160 px up with no end key shows the number row and 140 px is not enough. From w,
        // 160 px down to s hides it. From shift, which is not a character key, nothing happens.
        assertEquals(GestureCommand.SHOW_NUMBER_ROW, drag(key('s'), 150, 200, 30, -160, null));
        assertEquals(GestureCommand.HIDE_NUMBER_ROW, drag(key('w'), 150, 50, 50, 160, key('s')));
        assertEquals(GestureCommand.NO_GESTURE, drag(key('s'), 150, 200, 0, -140, key('s')));
        assertEquals(GestureCommand.NO_GESTURE, drag(SHIFT, 50, 300, 0, -160, key('a')));
    }

    @Test
    public void swipeTypingOverCharacterKeys() {
        GestureInterpreter gesture = new GestureInterpreter(100, 150);
        assertTrue(gesture.isEmpty());
        gesture.addPoint(550, 200, key('h'), "h");
        assertFalse(gesture.isEmpty());
        // A single point is no gesture yet.
        assertEquals(GestureCommand.NO_GESTURE, gesture.interpretGesturePoints(mKeyMap));
        gesture.addPoint(570, 190, key('h'), "h");
        gesture.addPoint(650, 120, key('u'), "u");
        gesture.addPoint(750, 50, key('i'), "i");
        assertEquals(GestureCommand.SWIPE_TYPING, gesture.interpretGesturePoints(mKeyMap));
        List<GesturePoint> points = gesture.getPoints();
        // Four points were added, but getPoints gives three, the second labelled u.
        assertEquals(3, points.size());
        assertEquals("u", points.get(1).mKeyLabel);
        gesture.addPoint(850, 450, key('.'), ".");
        // Ending on the period and marking the gesture finished turns swipe typing into its
        // variant with trailing punctuation.
        gesture.setGestureFinished();
        assertEquals(GestureCommand.SWIPE_TYPING_WITH_LAST_PUNCT, gesture.interpretGesturePoints(mKeyMap));
        assertTrue(gesture.isGestureFinished());

        // A key outside the key map in the path is no word.
        assertEquals(GestureCommand.NO_GESTURE, drag(key('a'), 50, 200, -60, 100, SHIFT));
    }
}
