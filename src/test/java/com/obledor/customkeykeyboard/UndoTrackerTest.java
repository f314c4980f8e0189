/*
 * Drives UndoTracker against a real EditText connection, calling the tracker's hooks in the order
 * a keyboard service would, then checks the field's text and selection after undo and redo. setUp
 * binds the connection to an InputMethodService, and the tracker is built on that service, so its
 * undo and redo change the same field the tests type into. track() comes before each key's edit,
 * forward delete is reported before the edit, and selection replacement and backspace gestures are
 * reported after it. The tests cover word steps, cursor moves that end a run, restoring replaced
 * and deleted text, and turning undo off.
 */
package com.obledor.customkeykeyboard;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.inputmethodservice.InputMethodService;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.obledor.customkeykeyboard.SoftKeyboardHelper.CursorPos;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The tracker on a real editor: an EditText's connection bound to an input method service the
 * way the system binds it. Calls come in the order SoftKeyboard makes them.
 */
@RunWith(RobolectricTestRunner.class)
public class UndoTrackerTest {

    /**
     * The field whose text and selection every assertion reads.
     */
    private EditText mEdit;
    /**
     * The field's connection; all typing and editing in the tests goes through it, as a keyboard's
     * would.
     */
    private InputConnection mIc;
    private UndoTracker mTracker;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        mEdit = new EditText(app);
        EditorInfo ei = new EditorInfo();
        mIc = mEdit.onCreateInputConnection(ei);
        InputMethodService ims = Robolectric.setupService(InputMethodService.class);
        // doStartInput is not public, so it is called by reflection, binding the EditText's
        // connection to the service as the system would.
        ReflectionHelpers.callInstanceMethod(ims, "doStartInput",
                ClassParameter.from(InputConnection.class, mIc),
                ClassParameter.from(EditorInfo.class, ei),
                ClassParameter.from(boolean.class, false));
        mTracker = new UndoTracker(ims);
        // true turns undo on; resetFalseTurnsUndoOff shows that false leaves every undo without
        // effect.
        mTracker.reset(true);
    }

    /**
     * Types a word one letter at a time as composing text, calling track() before each key so each
     * prefix, e.g. "h" then "hi", is seen; the letters end up as one undo step.
     */
    private void type(String word) {
        for (int i = 1; i <= word.length(); ++i) {
            mTracker.track();
            mIc.setComposingText(word.substring(0, i), 1);
        }
    }

    /**
     * Checks the whole text and both selection ends, read from the EditText itself.
     */
    private void assertField(String text, int selStart, int selEnd) {
        assertEquals(text, mEdit.getText().toString());
        assertEquals(selStart, mEdit.getSelectionStart());
        assertEquals(selEnd, mEdit.getSelectionEnd());
    }

    @Test
    public void wordsAreStepsThatUndoAndRedoInTurn() {
        type("hi");
        // Like a letter, the separator key is tracked before its edit: composing is finished, then
        // the space is committed.
        mTracker.track(); // the separator key
        mIc.finishComposingText();
        mIc.commitText(" ", 1);
        // The typed separator is reported after its commit; with it "hi " and "wo" become separate
        // steps, as the first undo shows.
        mTracker.trackTyping(' ', "");
        type("wo");

        mTracker.undo();
        assertField("hi ", 3, 3);
        mTracker.redo();
        assertField("hi wo", 5, 5);
        mTracker.undo();
        mTracker.undo();
        // From "hi wo" the first undo drops "wo" and the second takes "hi " away together with its
        // space.
        assertField("", 0, 0);
        mTracker.undo(); // nothing left
        assertField("", 0, 0);
        mTracker.redo();
        assertField("hi ", 3, 3);

        // a new step drops what could be redone
        type("x");
        // Typing "x" dropped the redo of "wo", so this redo leaves "hi x" as it is.
        mTracker.redo();
        assertField("hi x", 4, 4);
    }

    @Test
    public void cursorMovedWithoutKeyEndsTheRun() {
        // The first report gives the tracker a known cursor at 0 before any key.
        mTracker.cursorUpdate(new CursorPos(0, 0, 0, 0));
        type("ab");
        mTracker.cursorUpdate(new CursorPos(1, 1, 2, 2)); // from the key
        mIc.finishComposingText();
        mIc.setSelection(0, 0); // a tap in the field
        // This report moves the cursor to 0 with no key tracked since, so the letters typed next
        // start a new step instead of joining "ab".
        mTracker.cursorUpdate(new CursorPos(2, 2, 0, 0));
        type("x");
        // Undo removes "x" first, then "ab" as a step of its own.
        mTracker.undo();
        assertField("ab", 0, 0);
        mTracker.undo();
        assertField("", 0, 0);
    }

    @Test
    public void replacedAndDeletedTextComesBack() {
        mIc.commitText("hello world", 1);
        // paste over a selection, tracked after the commit
        mIc.setSelection(6, 11);
        mIc.commitText("there", 1);
        // The replaced and the new text are reported after the commit; undo puts "world" back
        // selected at 6..11, redo restores "there" with the cursor after it.
        mTracker.trackSelectionReplace("world", "there");
        mTracker.undo();
        assertField("hello world", 6, 11);
        mTracker.redo();
        assertField("hello there", 11, 11);

        // forward delete, tracked before deleting
        mIc.setSelection(0, 0);
        // Reported before the edit with the connection and the count, 1; the last undo below
        // brings the "h" back with the cursor at 0.
        mTracker.trackForwardDelete(mIc, 1);
        mIc.deleteSurroundingText(0, 1);
        // delete-last-word gesture, tracked after deleting: the state last seen comes back
        mIc.setSelection(10, 10);
        // This cursor report at 10 is the state the backspace step returns to, since
        // trackBackspacing is called only once the text is gone.
        mTracker.cursorUpdate(new CursorPos(0, 0, 10, 10));
        // Replacing the composing region 5..10 with nothing removes "there", leaving "ello " with
        // the cursor at 5.
        mIc.setComposingRegion(5, 10);
        mIc.setComposingText("", 1);
        mTracker.trackBackspacing(mIc, false);
        assertField("ello ", 5, 5);
        mTracker.undo();
        assertField("ello there", 10, 10);
        mTracker.undo();
        assertField("hello there", 0, 0);
    }

    @Test
    public void resetFalseTurnsUndoOff() {
        // With undo off, typing records nothing and undo leaves "ab" and the cursor at 2.
        mTracker.reset(false);
        type("ab");
        mTracker.undo();
        assertField("ab", 2, 2);
    }
}
