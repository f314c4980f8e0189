package com.obledor.customkeykeyboard.util;

import java.util.Arrays;
import java.util.List;

/**
 * String helpers for code points, word boundaries and abbreviations.
 */
public final class StringUtil {

    // Abbreviations after which a sentence does not end, per language
    private static final List<String> ABBREVIATIONS_EN = Arrays.asList(
            "mr.", "mrs.", "ms.", "dr.", "st.", "vs.", "etc.", "e.g.", "i.e.", "jr.", "sr.", "prof.");
    private static final List<String> ABBREVIATIONS_OTHER = Arrays.asList(
            "sr.", "sra.", "dr.", "dra.", "etc.", "p.ej.", "m.", "mme.", "mlle.", "z.b.", "bzw.",
            "usw.", "nr.", "bl.a.", "t.ex.", "f.eks.", "d.h.", "sig.", "ecc.");

    private StringUtil() {}

    public static String convertUnicodeIntToString(int... codePoints) {
        StringBuilder builder = new StringBuilder();
        for (int codePoint : codePoints) {
            if (codePoint > 0) builder.appendCodePoint(codePoint);
        }
        return builder.toString();
    }

    public static int[] convertStringToUnicodeInt(String str) {
        return str.codePoints().toArray();
    }

    /**
     * A number written as text, such as a key code in a view's tag; 0 when it is not a number.
     */
    public static int stringToNumber(String str) {
        try {
            return Integer.parseInt(str.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    /**
     * The number of chars of the first character of str (2 for a surrogate pair).
     */
    public static int getCharacterSize(String str) {
        if (str.isEmpty()) return 0;
        return Character.charCount(str.codePointAt(0));
    }

    /**
     * The number of chars of the first character of a reversed string (StringBuilder.reverse keeps
     * a surrogate pair's order, other reversals may not).
     */
    public static int getCharacterSizeInReverse(String reversed) {
        if (reversed.isEmpty()) return 0;
        return reversed.length() > 1 && Character.isSurrogate(reversed.charAt(0))
                && Character.isSurrogate(reversed.charAt(1)) ? 2 : 1;
    }

    /**
     * A letter or digit that is not one of the excluded characters (such as word separators).
     */
    public static boolean isAlphaNumeric(char c, String excluded) {
        return Character.isLetterOrDigit(c) && (excluded == null || excluded.indexOf(c) < 0);
    }

    /**
     * True when the text ends in a known abbreviation of the locale's language, such as "Mr.".
     */
    public static boolean isAbbreviation(String text, String localeStr) {
        int start = Math.max(text.lastIndexOf(' '), text.lastIndexOf('\n')) + 1;
        String lastWord = text.substring(start).toLowerCase();
        List<String> abbreviations = localeStr != null && localeStr.startsWith("en")
                ? ABBREVIATIONS_EN : ABBREVIATIONS_OTHER;
        return abbreviations.contains(lastWord);
    }

    public static String trimTrailingSpaces(String str) {
        int end = str.length();
        while (end > 0 && str.charAt(end - 1) == ' ') --end;
        return str.substring(0, end);
    }

    /**
     * The part of the text after its last separator: the word that ends at the cursor.
     */
    public static CharSequence truncatePreText(CharSequence text, String separators) {
        if (text == null) return "";
        int start = text.length();
        while (start > 0 && separators.indexOf(text.charAt(start - 1)) < 0) --start;
        return text.subSequence(start, text.length());
    }

    /**
     * The part of the text before its first separator: the word that starts at the cursor.
     */
    public static CharSequence truncatePostText(CharSequence text, String separators) {
        if (text == null) return "";
        int end = 0;
        while (end < text.length() && separators.indexOf(text.charAt(end)) < 0) ++end;
        return text.subSequence(0, end);
    }
}
