package com.obledor.customkeykeyboard.dictionary;

/**
 * The word being composed, built from key events.
 */
public class WordComposer {

    private final StringBuilder mTypedWord = new StringBuilder();

    /**
     * Starts the word afresh. combiningSpec would name dead-key combiners; no layout here has any,
     * so callers pass null.
     */
    public void restartCombining(String combiningSpec) {
        mTypedWord.setLength(0);
    }

    /**
     * Returns the event to apply. Without combiners every key press stands for itself.
     */
    public Event processEvent(Event event) {
        return event;
    }

    /**
     * Backspace removes the last character (a whole surrogate pair); any other event appends its
     * code point.
     */
    public void applyProcessedEvent(Event event) {
        if (event.isDelete()) {
            int length = mTypedWord.length();
            if (length > 0) mTypedWord.setLength(mTypedWord.offsetByCodePoints(length, -1));
        } else if (event.mCodePoint > 0) {
            mTypedWord.appendCodePoint(event.mCodePoint);
        }
    }

    public String getTypedWord() {
        return mTypedWord.toString();
    }

    public boolean isComposingWord() {
        return mTypedWord.length() > 0;
    }
}
