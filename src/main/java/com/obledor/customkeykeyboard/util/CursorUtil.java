package com.obledor.customkeykeyboard.util;

import android.text.TextUtils;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;

import com.obledor.customkeykeyboard.TextComposer;
import com.obledor.customkeykeyboard.dictionaryinterface.DictionaryInterface;
import com.obledor.customkeykeyboard.keyboard.LatinKeyboardView;

/**
 * Utility functions for dealing with the text cursor and compose region
 *
 */
public class CursorUtil {
    
    static private final String TAG = "CursorUtil";
    
    // Prevent instantiation
    private CursorUtil() {}
    
    /**
     * Get the compose text
     * 
     * @param ic The input connection
     * @param dictionary Contains the approved custom word separators
     * @param composer Scratch text composer
     * @param selectionEnd The position of the text cursor
     * @param completing If true, the text after the cursor is ignored
     * @return True if composing text and cursor is in it
     */
    public static boolean getComposingText(InputConnection ic, DictionaryInterface dictionary, 
            TextComposer composer, int selectionEnd, boolean completing) {
        // Returns true only when the cursor is inside or at the end of a word no longer than the
        // dictionary's maximum composing length. Otherwise the composer is left empty at the
        // cursor.
        CharSequence textBeforeCursor = null;
        // Stays empty when completing, so only the text before the cursor forms the word.
        CharSequence textAfterCursor = "";        
        String separators = dictionary.mWordSeparators;

        // There can only be one word of the maximum composing length to the left of the cursor
        int maxLength = dictionary.getMaxComposingTextLength();
        // Keep only the part of the word before the cursor
        textBeforeCursor = StringUtil.truncatePreText(ic.getTextBeforeCursor(maxLength + 1, 0), separators);
        // The cursor is not over a composing word if the textBeforeCursor is longer than the
        // maximum length
        if (textBeforeCursor.length() == 0 || textBeforeCursor.length() > maxLength) {
            // Set selectionFrom/To to the cursor position, so that if functions need the length
            // of the text at the cursor, it is 0
            composer.setEmpty(selectionEnd);
            // One character more than the maximum is fetched so that an overlong word shows up.
            // With a maximum of 20, a 21-character run with no separator ends here.
            return false;
        }
        else {
            // Keep only the part of the word after the cursor
            if(!completing)
                textAfterCursor = StringUtil.truncatePostText(ic.getTextAfterCursor(maxLength, 0), separators);
            // The cursor is not over a composing word if the combined text is also longer than
            // the maximum length
            if (textBeforeCursor.length() + textAfterCursor.length() > maxLength) {
                // Set selectionFrom/To to the cursor position, so that if functions need the length
                // of the text at the cursor, it is 0
                composer.setEmpty(selectionEnd);
                // Each side may fit on its own yet not in total: 12 characters before plus 10
                // after exceeds a maximum of 20.
                return false;
            }
            else {
                // Generate word at cursor
                composer.set(textBeforeCursor.toString() + textAfterCursor.toString())
                        .setCursorStart(selectionEnd)
                        .setCursorEnd(selectionEnd)
                        .setTextStart(selectionEnd - textBeforeCursor.length())
                        .setTextEnd(selectionEnd + textAfterCursor.length());
            }
        }
        // Positions are relative to the cursor. A cursor at 10 with "hel" before and "lo" after
        // gives text from 7 to 12.
        return true;
    }
    
    /**
     * Method to get selected text
     */
    public static void getSelectedText(InputConnection ic, TextComposer composer, 
            int selectionStart, int selectionEnd) {
        // A reversed or empty range, or one of 60 characters or more, is not fetched. The composer
        // is left empty over the range.
        if(selectionStart >= selectionEnd || (selectionEnd - selectionStart) >= 60) {
            composer.setEmpty(selectionStart, selectionEnd);
            return;
        }
        CharSequence selectedText = ic.getSelectedText(0);
        // getSelectedText may return null, which isEmpty treats like an empty string.
        if(TextUtils.isEmpty(selectedText))
            composer.setEmpty(selectionStart, selectionEnd);
        else {
            composer.set(selectedText.toString())
            .setCursorStart(selectionStart).setCursorEnd(selectionEnd)
            .setTextStart(selectionStart).setTextEnd(selectionEnd);
        }
    }
    
    /**
     * Attempt to set the composing region to the textStart and textEnd set in the composer
     * 
     * @param ic The input connection
     * @param composer The composer containing the composing text position
     */
    public static void setComposingRegion(InputConnection ic, TextComposer composer) {
        // An empty composer leaves any existing composing region untouched.
        if(!composer.isEmpty()) {
            ic.setComposingRegion(composer.getTextStart(), composer.getTextEnd());
        }
    }
    
    /**
     * Find the cursor position in the current text field
     * 
     * @param ic The input connection
     * @param composer Scratch TextComposer
     */
    public static void getCursorPosition(InputConnection ic, TextComposer composer) {
        ExtractedTextRequest etr = new ExtractedTextRequest();
        // Only the selection offsets are read, so a small text hint is enough.
        etr.hintMaxChars = 10;
        etr.hintMaxLines = 1;
        ExtractedText et = ic.getExtractedText(etr, 0);
        // Selection offsets are relative to startOffset and are negative when unknown, in which
        // case the composer stays unchanged. With startOffset 100 and selectionStart 3, the cursor
        // is at 103.
        if(et != null && et.selectionStart >= 0 && et.selectionEnd >= 0)
            composer.setEmpty(et.selectionStart + et.startOffset,
                    et.selectionEnd + et.startOffset);
    }
    
    /**
     * Return the Caps state based on the text to the left of the cursor
     * 
     * @param ic The input connection
     * @return The caps state
     */
    public static LatinKeyboardView.CapsState getCapsStateAtCursor(InputConnection ic, String localeStr) {
        // (Characters and punctuation)+space
        final int MAX_REQUEST = 6;
        // No text before the cursor means the start of the field, so caps goes on.
        CharSequence textBeforeCursor = ic.getTextBeforeCursor(MAX_REQUEST, 0);
        if(textBeforeCursor == null || textBeforeCursor.length() == 0)
            return LatinKeyboardView.CapsState.CAPS_ON;

        // Go back to the last non-space character
        int index = textBeforeCursor.length() - 1;
        // Stops at 0, so a run of only spaces leaves index on a space instead of going negative.
        while (index > 0 && textBeforeCursor.charAt(index) == ' ')
            --index;
        
        if(StringUtil.isAbbreviation(textBeforeCursor.toString().substring(0, index + 1), 
                localeStr))
            return LatinKeyboardView.CapsState.CAPS_OFF;

        switch (textBeforeCursor.charAt(index)) {
            case '?':
            case '!':
                // A '?' or '!' right at the cursor keeps caps off. One or more spaces after it
                // turn caps on.
                if(index == textBeforeCursor.length() - 1)
                    return LatinKeyboardView.CapsState.CAPS_OFF;
                else
                    return LatinKeyboardView.CapsState.CAPS_ON;
            case ' ':
                // Reached only when every fetched character is a space. Fewer than 6 means the
                // field starts there, while 6 may hide earlier text, so the state is kept.
                if(textBeforeCursor.length() < MAX_REQUEST)
                    return LatinKeyboardView.CapsState.CAPS_ON;
                else
                    return LatinKeyboardView.CapsState.CAPS_SAME;
            case '.':
                // Require a space between the period and the cursor
                if(index == textBeforeCursor.length() - 1)
                    return LatinKeyboardView.CapsState.CAPS_OFF;
                else
                    return LatinKeyboardView.CapsState.CAPS_ON;
            case '\n':
            case '\r':
                // CAPS * ON after newline
                return LatinKeyboardView.CapsState.CAPS_ON;
        }
        // Any other character, including letters and commas, gives CAPS_OFF.
        return LatinKeyboardView.CapsState.CAPS_OFF;
    }
    
    /**
     * Method to determine if the cursor is positioned at the end of the last word in the text field
     * If the cursor is in this position, set the text start and end in the composer
     * If there is a text selection, return false
     * 
     * @param ic The input connection
     * @param dictionary Dictionary providing the maximum composing text length
     * @param composer Composer for setting text position
     * @return True if cursor at end of last word in text field
     */
    public static boolean getLastWordPosition(InputConnection ic, DictionaryInterface dictionary, 
            TextComposer composer) {
        boolean cursorAtLastWord = false;
        // With a selection, the composer is not touched and false is returned.
        if(!composer.isTextSelection()) {
            CharSequence textBeforeCursor = ic.getTextBeforeCursor(
                    dictionary.getMaxComposingTextLength(), 0);
            if(textBeforeCursor != null && textBeforeCursor.length() != 0) {
                String val = StringUtil.trimTrailingSpaces(textBeforeCursor.toString());
                int trailingSpacesToRemove = textBeforeCursor.length() - val.length();
                // textBeforeCursor is a string of just spaces
                if(val.length() == 0)
                    return false;
                // Make sure that all separators are spaces
                val = val.replaceAll("[@\\\\/\n]", " ");
                int lastWordPos = val.lastIndexOf(' ');
                // Length covers the last word plus the trailing spaces. "foo bar  " trims to "foo
                // bar" and lastWordPos is 3, so the length is 7 - 4 + 2 = 5. With no separator,
                // lastWordPos is -1 and the whole trimmed text counts.
                int length = val.length() - (lastWordPos + 1) + trailingSpacesToRemove;
                cursorAtLastWord = true; 
                
                int selectionEnd = composer.getCursorEnd();
                // The region ends at the cursor, so it includes the trailing spaces.
                composer.setTextStart(selectionEnd - length).setTextEnd(selectionEnd);
            }
        }
        return cursorAtLastWord;
    }
    
    public static boolean processAutoPeriod(InputConnection ic) {
        boolean txtSentenceSeparatorInput  = false;
        CharSequence textBeforeCursor = ic.getTextBeforeCursor(3, 0);
        if(textBeforeCursor != null && textBeforeCursor.length() >= 2
                && textBeforeCursor.charAt(textBeforeCursor.length() - 1) == ' ') {
            // Number of characters before the cursor to replace with the period
            int deleteCount = 2;
            // Examples: "ab " deletes the one space after 'b', and "b  " deletes both spaces after
            // 'b'. When only "a " is available, one space is deleted.
            char lastChar;
            // Only one character to the left of the cursor?
            if(textBeforeCursor.length() == 2) {                        
                lastChar = textBeforeCursor.charAt(0);
                deleteCount = 1;
            }
            else if(textBeforeCursor.charAt(1) == ' ') // Space before space before cursor?
                lastChar = textBeforeCursor.charAt(0);
            else {
                lastChar = textBeforeCursor.charAt(1);
                deleteCount = 1;
            }
            if(StringUtil.isAlphaNumeric(lastChar, "'-") 
                    || lastChar == ')' || lastChar == '"' 
                    || lastChar == '\u00bb'    //Raquo
                    || lastChar == '\u201C') { // Opening quotation
                // Replace the trailing space(s) with a period
                ic.deleteSurroundingText(deleteCount, 0);
                // The period replaces the spaces and the cursor lands after it; no space is added.
                ic.commitText(".", 1);
            }
            // True whenever the text ends in a space, even if no period was inserted.
            txtSentenceSeparatorInput = true;
        }
        return txtSentenceSeparatorInput;
    }
}
