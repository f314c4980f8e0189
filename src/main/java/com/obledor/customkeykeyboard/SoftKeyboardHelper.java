package com.obledor.customkeykeyboard;

/**
 * Messages between SoftKeyboard and its cursor updater thread: the cursor events the thread
 * receives (CursorPos) and the commands it sends back to the UI thread (UiMessage).
 */
public class SoftKeyboardHelper {

    // Prevent instantiation
    private SoftKeyboardHelper() {}

    /**
     * The commands that SoftKeyboard.handleMessage runs on the UI thread.
     */
    public enum UiCommand {
        AUTO_CAPITALIZATION,            // arg: LatinKeyboardView.CapsState
        COPY_CUT_ICON_VISIBILITY,       // arg: View.VISIBLE or View.GONE
        CLEAR_CANDIDATE_VIEW_AND_FINISH,
        UPDATE_SUGGESTION,
        NEXT_WORD_PREDICTION,
        SHOW_WHATS_NEW,
        PROCESS_GESTURE_EVENT           // arg: GestureInterpreter
    }

    /**
     * One command for the UI thread, with its argument (null when it takes none).
     */
    public static class UiMessage {
        private final UiCommand mCommand;
        private final Object mArg;

        public UiMessage(UiCommand command) {
            this(command, null);
        }

        public UiMessage(UiCommand command, Object arg) {
            mCommand = command;
            mArg = arg;
        }

        public UiCommand getCommand() {
            return mCommand;
        }

        public Object getArg() {
            return mArg;
        }
    }

    /**
     * A selection change reported by onUpdateSelection: the old and the new selection.
     */
    public static class CursorPos {
        private final int mOldSelStart;
        private final int mOldSelEnd;
        private final int mNewSelStart;
        private final int mNewSelEnd;

        public CursorPos(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd) {
            mOldSelStart = oldSelStart;
            mOldSelEnd = oldSelEnd;
            mNewSelStart = newSelStart;
            mNewSelEnd = newSelEnd;
        }

        public boolean isTextSelected() {
            return mNewSelStart != mNewSelEnd;
        }

        /**
         * True when the selection did not change and the composer already has its cursor there,
         * e.g. the event that follows marking the composing region: nothing needs recomputing.
         */
        public boolean noCursorMovement(TextComposer composer) {
            return mOldSelStart == mNewSelStart && mOldSelEnd == mNewSelEnd
                    && composer.getCursorStart() == mNewSelStart
                    && composer.getCursorEnd() == mNewSelEnd;
        }

        /**
         * True when both ends of the selection moved by offset, e.g. by 1 after typing a
         * character.
         */
        public boolean didCursorMoveBy(int offset) {
            return mNewSelStart - mOldSelStart == offset && mNewSelEnd - mOldSelEnd == offset;
        }

        public int getNewSelStart() {
            return mNewSelStart;
        }

        public int getNewSelEnd() {
            return mNewSelEnd;
        }
    }
}
