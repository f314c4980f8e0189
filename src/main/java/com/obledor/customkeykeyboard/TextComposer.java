package com.obledor.customkeykeyboard;

import com.obledor.customkeykeyboard.dictionaryinterface.DictionaryInterface;
import com.obledor.customkeykeyboard.keyboard.LatinKeyboardView;

import java.util.Locale;

/**
 * The word being composed (or the text selected) in the editor, with the cursor and the text
 * range it covers in editor offsets. The positions change only through their setters and
 * setEmpty; set, append and delete change only the text. Setters return this so they chain.
 *
 * It also keeps the last composed word after a separator committed it (saveLastComposing), so
 * a backspace right after the separator can make that word composing again.
 */
public class TextComposer {

    private String mText = "";
    private int mCursorStart;
    private int mCursorEnd;
    private int mTextStart;
    private int mTextEnd;

    /**
     * The last committed word and the editor range of the word plus its separator; an empty
     * text means there is none.
     */
    private String mLastComposingText = "";
    private int mLastCursorStart;
    private int mLastCursorEnd;

    public String get() {
        return mText;
    }

    public TextComposer set(String text) {
        mText = text;
        return this;
    }

    public TextComposer append(String text) {
        mText += text;
        return this;
    }

    /**
     * Removes the last character of the text; a surrogate pair counts as one character.
     */
    public TextComposer delete() {
        if (!mText.isEmpty()) {
            mText = mText.substring(0, mText.offsetByCodePoints(mText.length(), -1));
        }
        return this;
    }

    public boolean isEmpty() {
        return mText.isEmpty();
    }

    /**
     * Empties the text and collapses the cursor to its start, e.g. where a deleted selection
     * began.
     */
    public TextComposer setEmpty() {
        return setEmpty(mCursorStart);
    }

    /**
     * Empties the text with the cursor at pos. Callers use 0 for an unknown position.
     */
    public TextComposer setEmpty(int pos) {
        return setEmpty(pos, pos);
    }

    /**
     * Empties the text over the range start to end, which stays a selection when start < end.
     */
    public TextComposer setEmpty(int start, int end) {
        mText = "";
        mCursorStart = mTextStart = start;
        mCursorEnd = mTextEnd = end;
        return this;
    }

    /**
     * True while the editor has a selection, whether or not its text was fetched.
     */
    public boolean isTextSelection() {
        return mCursorStart != mCursorEnd;
    }

    /**
     * True when the composed word goes on after the cursor, as in "hel|lo".
     */
    public boolean isCursorAtMiddle() {
        return mCursorEnd < mTextEnd;
    }

    public int getCursorStart() {
        return mCursorStart;
    }

    public TextComposer setCursorStart(int cursorStart) {
        mCursorStart = cursorStart;
        return this;
    }

    public int getCursorEnd() {
        return mCursorEnd;
    }

    public TextComposer setCursorEnd(int cursorEnd) {
        mCursorEnd = cursorEnd;
        return this;
    }

    public int getTextStart() {
        return mTextStart;
    }

    public TextComposer setTextStart(int textStart) {
        mTextStart = textStart;
        return this;
    }

    public int getTextEnd() {
        return mTextEnd;
    }

    public TextComposer setTextEnd(int textEnd) {
        mTextEnd = textEnd;
        return this;
    }

    /**
     * Saves the word just committed in place of the composed text, which starts at the text
     * start. The saved range covers the word and the separator committed after it; a separator
     * of 0 commits nothing and is left out. E.g. "hello" at 4 followed by a space covers 4 to 10.
     */
    public TextComposer saveLastComposing(String word, char lastCharacter) {
        mLastComposingText = word;
        mLastCursorStart = mTextStart;
        mLastCursorEnd = mTextStart + word.length() + (lastCharacter != 0 ? 1 : 0);
        return this;
    }

    public TextComposer clearLastComposing() {
        mLastComposingText = "";
        return this;
    }

    public boolean hasLastComposing() {
        return !mLastComposingText.isEmpty();
    }

    public String getLastComposingText() {
        return mLastComposingText;
    }

    public int getLastCursorStart() {
        return mLastCursorStart;
    }

    public int getLastCursorEnd() {
        return mLastCursorEnd;
    }

    /**
     * The caps state the text is written in: CAPS_LOCK when all its letters are upper case,
     * CAPS_ON when it starts with an upper case letter, CAPS_OFF otherwise, and CAPS_SAME when it
     * has no letters (also when empty), so the keyboard's state is kept.
     */
    public LatinKeyboardView.CapsState getTextCapState() {
        String upper = mText.toUpperCase();
        if (upper.equals(mText.toLowerCase())) return LatinKeyboardView.CapsState.CAPS_SAME;
        if (mText.equals(upper)) return LatinKeyboardView.CapsState.CAPS_LOCK;
        if (Character.isUpperCase(mText.codePointAt(0))) return LatinKeyboardView.CapsState.CAPS_ON;
        return LatinKeyboardView.CapsState.CAPS_OFF;
    }

    /**
     * Re-cases the text for the caps state, in the dictionary's locale: CAPS_OFF lower case,
     * CAPS_ON a capital at the start of each word (after one of the dictionary's word
     * separators), CAPS_LOCK upper case; CAPS_SAME keeps it. The cursor and text end follow a
     * change of length (e.g. "ß" to "SS"), so they still cover the text.
     */
    public TextComposer changeTextCapState(LatinKeyboardView.CapsState capsState,
                                           DictionaryInterface dictionary) {
        Locale locale = dictionary.mLocale;
        int oldLength = mText.length();
        switch (capsState) {
            case CAPS_OFF:
                mText = mText.toLowerCase(locale);
                break;
            case CAPS_LOCK:
                mText = mText.toUpperCase(locale);
                break;
            case CAPS_ON:
                StringBuilder text = new StringBuilder();
                boolean wordStart = true;
                for (char c : mText.toCharArray()) {
                    String s = String.valueOf(c);
                    text.append(wordStart ? s.toUpperCase(locale) : s.toLowerCase(locale));
                    wordStart = dictionary.mWordSeparators.indexOf(c) >= 0;
                }
                mText = text.toString();
                break;
        }
        mCursorEnd += mText.length() - oldLength;
        mTextEnd += mText.length() - oldLength;
        return this;
    }
}
