/*
 * Unit tests pin the keyboard's text helpers: the UTF-16 size of a character at a string's edge,
 * cutting text down to the word at the cursor, word-character and abbreviation checks, and how
 * InputTypeUtil reads Android input-type and IME flag sets.
 */
package com.obledor.customkeykeyboard.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import org.junit.Test;

public class StringUtilTest {

    /**
     * U+1F600 lies outside the Basic Multilingual Plane, so this one character is two chars, a
     * surrogate pair.
     */
    private static final String GRIN = new String(Character.toChars(0x1F600));

    @Test
    public void characterSizesCountSurrogatePairs() {
        // The size depends on the leading character: the pair gives 2, a leading "a" gives 1.
        assertEquals(2, StringUtil.getCharacterSize(GRIN + "a"));
        assertEquals(1, StringUtil.getCharacterSize("a" + GRIN));
        // StringBuilder.reverse keeps a surrogate pair in order, so this gives GRIN followed by
        // "a".
        String reversed = new StringBuilder("a" + GRIN).reverse().toString();
        assertEquals(2, StringUtil.getCharacterSizeInReverse(reversed));
        assertEquals(1, StringUtil.getCharacterSizeInReverse("ba"));
        assertEquals(GRIN + "b", StringUtil.convertUnicodeIntToString(
                StringUtil.convertStringToUnicodeInt(GRIN + "b")));
    }

    @Test
    public void truncationKeepsTheWordAtTheCursor() {
        // With space and period as separators, only the text after the last separator before the
        // cursor, or before the first after it, is kept.
        assertEquals("wor", StringUtil.truncatePreText("hello wor", " .").toString());
        assertEquals("ld", StringUtil.truncatePostText("ld. next", " .").toString());
        assertEquals("", StringUtil.truncatePreText("end ", " ").toString());
        // Null gives an empty result rather than an exception.
        assertEquals("", StringUtil.truncatePreText(null, " ").toString());
        assertEquals("a b", StringUtil.trimTrailingSpaces("a b  "));
    }

    @Test
    public void wordCharactersAndAbbreviations() {
        assertTrue(StringUtil.isAlphaNumeric('\u00e9', " ."));
        assertFalse(StringUtil.isAlphaNumeric(' ', " ."));
        // A character listed as a separator is not alphanumeric.
        assertFalse(StringUtil.isAlphaNumeric('\'', "'-"));
        assertTrue(StringUtil.isAbbreviation("Hello Mr.", "en_US"));
        assertFalse(StringUtil.isAbbreviation("The end.", "en_US"));
        assertEquals(-5, StringUtil.stringToNumber("-5"));
    }

    @Test
    public void inputTypes() {
        assertTrue(InputTypeUtil.isPasswordInputType(
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD));
        assertTrue(InputTypeUtil.isPasswordInputType(
                InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD));
        assertFalse(InputTypeUtil.isPasswordInputType(
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS));
        // Flags such as IME_FLAG_NO_EXTRACT_UI are stripped, leaving the bare action.
        assertEquals(EditorInfo.IME_ACTION_SEARCH, InputTypeUtil.getImeAction(
                EditorInfo.IME_ACTION_SEARCH | EditorInfo.IME_FLAG_NO_EXTRACT_UI));
    }
}
