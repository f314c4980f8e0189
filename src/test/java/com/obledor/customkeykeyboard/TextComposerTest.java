package com.obledor.customkeykeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obledor.customkeykeyboard.dictionaryinterface.DictionaryInterface;
import com.obledor.customkeykeyboard.keyboard.LatinKeyboardView.CapsState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextComposerTest {

    @Test
    public void cursorInWordOrSelectionDecidesHowKeysEdit() {
        // "hel|lo" at 7: the word goes on after the cursor
        TextComposer composer = new TextComposer();
        composer.set("hello").setCursorStart(10).setCursorEnd(10).setTextStart(7).setTextEnd(12);
        assertTrue(composer.isCursorAtMiddle());
        assertFalse(composer.isTextSelection());
        // at the word end, letters extend it; delete drops one character, a surrogate pair whole
        composer.setTextEnd(10).append("\uD835\uDC00");
        assertFalse(composer.isCursorAtMiddle());
        assertEquals("hello", composer.delete().get());
        // an empty range that is a selection stays one (text not fetched)
        composer.setEmpty(3, 70);
        assertTrue(composer.isEmpty());
        assertTrue(composer.isTextSelection());
        assertFalse(composer.isCursorAtMiddle());
        // setEmpty() collapses to where the deleted selection began
        composer.setEmpty();
        assertFalse(composer.isTextSelection());
        assertEquals(3, composer.getCursorEnd());
        assertEquals(3, composer.getTextEnd());
    }

    @Test
    public void lastComposingCoversWordAndSeparatorUntilCleared() {
        TextComposer composer = new TextComposer();
        composer.set("helo").setTextStart(4).setTextEnd(8).setCursorStart(8).setCursorEnd(8);
        composer.saveLastComposing("hello", ' ').setEmpty(0);
        assertTrue(composer.hasLastComposing());
        assertEquals("hello", composer.getLastComposingText());
        assertEquals(4, composer.getLastCursorStart());
        assertEquals(10, composer.getLastCursorEnd());
        // emptying the composer keeps it, so the next backspace can restore the word
        composer.setEmpty().delete();
        assertTrue(composer.hasLastComposing());
        // a separator of 0 is not committed and not covered
        composer.setTextStart(4).saveLastComposing("hello", '\0');
        assertEquals(9, composer.getLastCursorEnd());
        assertFalse(composer.clearLastComposing().hasLastComposing());
    }

    @Test
    public void capStateIsReadFromAndWrittenToTheSelection() {
        TextComposer composer = new TextComposer();
        assertEquals(CapsState.CAPS_OFF, composer.set("hello World").getTextCapState());
        assertEquals(CapsState.CAPS_ON, composer.set("Hello world").getTextCapState());
        assertEquals(CapsState.CAPS_LOCK, composer.set("HELLO 2").getTextCapState());
        assertEquals(CapsState.CAPS_SAME, composer.set("12 ?").getTextCapState());
        assertEquals(CapsState.CAPS_SAME, composer.set("").getTextCapState());

        DictionaryInterface dictionary =
                new DictionaryInterface(RuntimeEnvironment.getApplication(), 1, false);
        composer.set("gROSS fuß").setCursorStart(5).setTextStart(5)
                .setCursorEnd(14).setTextEnd(14);
        assertEquals("Gross Fuß",
                composer.changeTextCapState(CapsState.CAPS_ON, dictionary).get());
        assertEquals("GROSS FUSS",
                composer.changeTextCapState(CapsState.CAPS_LOCK, dictionary).get());
        // the selection grew with "ß" -> "SS", so re-selecting covers the new text
        assertEquals(15, composer.getCursorEnd());
        assertEquals("gross fuss",
                composer.changeTextCapState(CapsState.CAPS_OFF, dictionary).get());
        assertEquals("gross fuss",
                composer.changeTextCapState(CapsState.CAPS_SAME, dictionary).get());
    }
}
