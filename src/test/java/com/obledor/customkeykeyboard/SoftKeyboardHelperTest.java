package com.obledor.customkeykeyboard;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obledor.customkeykeyboard.SoftKeyboardHelper.CursorPos;

import org.junit.Test;

public class SoftKeyboardHelperTest {

    @Test
    public void cursorEventsThatNeedNoWorkAreRecognized() {
        TextComposer composer = new TextComposer().setCursorStart(4).setCursorEnd(4);
        // the event after marking the composing region: same selection, composer already there
        assertTrue(new CursorPos(4, 4, 4, 4).noCursorMovement(composer));
        // same selection but the composer lost its place (e.g. setEmpty(0)): recompute
        assertFalse(new CursorPos(4, 4, 4, 4).noCursorMovement(composer.setEmpty(0)));
        assertFalse(new CursorPos(3, 3, 4, 4).noCursorMovement(composer.setEmpty(4)));
    }

    @Test
    public void typingMovesByOneAndSelectionsAreSeen() {
        assertTrue(new CursorPos(3, 3, 4, 4).didCursorMoveBy(1));
        assertFalse(new CursorPos(4, 4, 3, 3).didCursorMoveBy(1));
        assertFalse(new CursorPos(3, 3, 3, 4).didCursorMoveBy(1));
        assertTrue(new CursorPos(3, 3, 3, 4).isTextSelected());
        assertFalse(new CursorPos(3, 5, 4, 4).isTextSelected());
    }
}
