package com.obledor.customkeykeyboard;

import android.inputmethodservice.InputMethodService;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The keyboard's own undo and redo, done on the editor through the service's current
 * InputConnection. Each tracked step keeps the field's text and selection as they were before
 * it; undo restores them, and redo puts back the state undo left.
 *
 * Keys typed one after another form one step (a run): the letters of a word and the separator
 * that ends it, or a row of backspaces. A run ends at a separator, at a step of another kind, or
 * when the cursor moves without a key (a tap in the field, the arrow keys).
 *
 * The track methods run on the UI thread; cursorUpdate runs on SoftKeyboard's cursor thread.
 */
public class UndoTracker {

    /** Each step holds the whole text, so only the most recent ones are kept. */
    private static final int MAX_UNDO_STEPS = 20;

    private final InputMethodService mService;
    private final Deque<State> mUndoStates = new ArrayDeque<>();
    private final Deque<State> mRedoStates = new ArrayDeque<>();
    private boolean mEnabled;
    /** A run of keys is open: its starting state is already on the undo stack. */
    private volatile boolean mInRun;
    /** A key was tracked since the last cursor update, so that update came from the keyboard. */
    private volatile boolean mKeyTracked;
    /** The field as of the last cursor update: the state before an edit reported afterwards. */
    private volatile State mLastSeen;

    /**
     * @param service The input method service (SoftKeyboard) whose current input connection is
     *                the editor.
     */
    public UndoTracker(InputMethodService service) {
        mService = service;
    }

    /**
     * Forgets every step, at the start of each field; false turns undo off until the next reset.
     */
    public void reset(boolean enable) {
        mEnabled = enable;
        mUndoStates.clear();
        mRedoStates.clear();
        mInRun = false;
        mLastSeen = null;
    }

    /**
     * Called before a key edits the text (a character, a backspace, an emoji). The first key of
     * a run records the state before it.
     */
    public void track() {
        if (!mInRun) record(read(mService.getCurrentInputConnection()));
        mInRun = true;
        mKeyTracked = true;
    }

    /**
     * Called after a separator (or a multi-character key) was committed, with the word that
     * auto-correction or shortcut expansion committed before it (empty or null when none). The
     * word and its separator end the run, so the next word is a step of its own.
     */
    public void trackTyping(char separator, String correctedWord) {
        mInRun = false;
    }

    /**
     * Called after characters before the cursor were deleted. Outside a run (delete-last-word
     * gesture) the step is the deletion alone, and its state before is the one last seen.
     */
    public void trackBackspacing(InputConnection ic, boolean deleteAllFlag) {
        if (!mInRun) record(mLastSeen);
    }

    /**
     * Called before size characters after the cursor are deleted: a step of its own.
     */
    public void trackForwardDelete(InputConnection ic, int size) {
        mInRun = false;
        record(read(ic));
    }

    /**
     * Called before the selection is deleted: the selection is restored by undo. Text typed over
     * it belongs to the same step.
     */
    public void trackSelectionDelete() {
        record(read(mService.getCurrentInputConnection()));
        mInRun = true;
        mKeyTracked = true;
    }

    /**
     * Called after newText, which ends at the selection end, replaced oldText (the selection or
     * the composing word; null for none): paste, case change or swipe typing. The state before
     * is rebuilt from them, with oldText selected.
     */
    public void trackSelectionReplace(CharSequence oldText, String newText) {
        mInRun = false;
        State now = read(mService.getCurrentInputConnection());
        if (now == null) return;
        String old = (oldText == null) ? "" : oldText.toString();
        int start = now.mEnd - newText.length();
        record(new State(now.mText.substring(0, start) + old + now.mText.substring(now.mEnd),
                start, start + old.length()));
    }

    /**
     * Called before the suggestion replaces the typed word that starts at textStart: a step of
     * its own, so undo gives back the typed word.
     */
    public void trackPickSuggestion(String typedWord, String suggestion, int textStart) {
        mInRun = false;
        record(read(mService.getCurrentInputConnection()));
    }

    /**
     * Called before the keyboard moves the cursor: the run ends there.
     */
    public void trackCursorMovement() {
        mInRun = false;
    }

    /**
     * A moved cursor, from the cursor thread. A move that no tracked key caused ends the run.
     */
    public void cursorUpdate(SoftKeyboardHelper.CursorPos cursorPos) {
        if (!mKeyTracked) mInRun = false;
        mKeyTracked = false;
        State now = read(mService.getCurrentInputConnection());
        if (now != null) {
            mLastSeen = new State(now.mText, cursorPos.getNewSelStart(), cursorPos.getNewSelEnd());
        }
    }

    /**
     * Restores the state before the last step; the state left behind can be redone.
     */
    public void undo() {
        mInRun = false;
        move(mUndoStates, mRedoStates);
    }

    /**
     * Puts back the state the last undo left.
     */
    public void redo() {
        mInRun = false;
        move(mRedoStates, mUndoStates);
    }

    private void move(Deque<State> from, Deque<State> to) {
        InputConnection ic = mService.getCurrentInputConnection();
        State now = read(ic);
        if (now == null || from.isEmpty()) return;
        State state = from.pop();
        to.push(now);
        ic.beginBatchEdit();
        ic.finishComposingText();
        ic.setSelection(0, now.mText.length());
        ic.commitText(state.mText, 1);
        ic.setSelection(state.mStart, state.mEnd);
        ic.endBatchEdit();
    }

    /**
     * A new step: a repeat of the last state adds nothing, and the redo states are dropped.
     */
    private void record(State state) {
        if (!mEnabled || state == null || state.equals(mUndoStates.peek())) return;
        mUndoStates.push(state);
        if (mUndoStates.size() > MAX_UNDO_STEPS) mUndoStates.removeLast();
        mRedoStates.clear();
    }

    /**
     * The whole text of the field and its selection, or null without an editor.
     */
    private static State read(InputConnection ic) {
        ExtractedText et = (ic == null) ? null : ic.getExtractedText(new ExtractedTextRequest(), 0);
        if (et == null || et.text == null) return null;
        return new State(et.text.toString(), et.startOffset + et.selectionStart,
                et.startOffset + et.selectionEnd);
    }

    private static class State {
        final String mText;
        final int mStart;
        final int mEnd;

        State(String text, int start, int end) {
            mText = text;
            mStart = start;
            mEnd = end;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof State && ((State) o).mText.equals(mText)
                    && ((State) o).mStart == mStart && ((State) o).mEnd == mEnd;
        }

        @Override
        public int hashCode() {
            return mText.hashCode() * 31 + mStart * 7 + mEnd;
        }
    }
}
