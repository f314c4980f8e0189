/*
 * Checks typing on the Latin keyboard through an ImeHost bound to an editor field: the input view
 * built for a field, composing and suggestions, long press, corrections and expansions at
 * separators, prediction and learning, shift and caps lock, backspace, the enter key, and the
 * keyboard each field type gets. Tests type or touch keys, let timed work run with advance and
 * sync, then read the field's text, composing span, candidate bar and caps state. Tests that read
 * or write the user dictionary call TestProvider.install() first.
 */
package com.obledor.customkeykeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.inputmethodservice.Keyboard;
import android.provider.UserDictionary;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.obledor.customkeykeyboard.dictionaryinterface.TestProvider;
import com.obledor.customkeykeyboard.keyboard.LatinKeyboardView;
import com.obledor.customkeykeyboard.keyboard.LatinKeyboardView.CapsState;
import com.obledor.customkeykeyboard.manager.KeyMaster;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.Locale;

/**
 * Typing on the Latin keyboard, through SoftKeyboard bound to an editor field (jobs 1 to 8).
 */
@RunWith(RobolectricTestRunner.class)
public class SoftKeyboardTypingTest {

    private static CapsState caps(ImeHost host) {
        // Reads the caps state straight from the current view, so it throws ClassCastException if
        // the input view is not a LatinKeyboardView.
        return ((LatinKeyboardView) host.input()).mCapsLock;
    }

    @Test
    public void startBuildsTheInputViewForTheField() {
        ImeHost host = new ImeHost(ImeHost.newField(InputType.TYPE_CLASS_TEXT,
                EditorInfo.IME_ACTION_SEND));
        assertTrue(host.input() instanceof LatinKeyboardView);
        // The field's send action is expected to relabel the enter key.
        assertEquals("Send", host.key((int) '\n').label);
        // An empty field starts a sentence.
        assertEquals(CapsState.CAPS_ON, caps(host));
    }

    @Test
    public void lettersComposeAWordWithSuggestions() {
        ImeHost host = new ImeHost();
        host.type("helo");
        assertEquals("Helo", host.text());
        // The span covers all four letters, so the word is still composing, not committed.
        assertEquals(0, BaseInputConnection.getComposingSpanStart(host.edit.getText()));
        assertEquals(4, BaseInputConnection.getComposingSpanEnd(host.edit.getText()));
        // The bar's contents are the failure message, here and in the later bar checks.
        assertTrue(host.bar().toString(), host.bar().contains("Hello"));
    }

    @Test
    public void longPressTypesTheBackKeyAfterTheSetDelay() {
        ImeHost host = new ImeHost();
        Keyboard.Key e = host.key((int) 'e');
        host.touch(MotionEvent.ACTION_DOWN, e, 0, 0);
        // Held for the full long-press delay, e types its other character, 3; released 50 ms
        // earlier it types plain e, giving "3e".
        host.advance(KeyMaster.getLongPressDelay());
        host.touch(MotionEvent.ACTION_UP, e, 0, 0);
        host.touch(MotionEvent.ACTION_DOWN, e, 0, 0);
        host.advance(KeyMaster.getLongPressDelay() - 50);
        host.touch(MotionEvent.ACTION_UP, e, 0, 0);
        assertEquals("3e", host.text());
    }

    @Test
    public void separatorsCorrectExpandAndLearn() {
        TestProvider.install();
        // The entry's shortcut "omw" is what the separator expands to "on my way".
        UserDictionary.Words.addWord(RuntimeEnvironment.getApplication(), "on my way", 250, "omw",
                Locale.US);
        ImeHost host = new ImeHost();
        host.type("helo omw zqxv ");
        // "helo" is corrected, "omw" is expanded, and the unknown "zqxv" stays as typed.
        assertEquals("Hello on my way zqxv ", host.text());
        host.type("zqx");
        // "zqxv" was learned when committed, so it is now suggested for "zqx".
        assertTrue(host.bar().toString(), host.bar().contains("zqxv"));
    }

    @Test
    public void predictionPickingAndRemovingWords() {
        TestProvider.install();
        ImeHost host = new ImeHost();
        host.type("good morning good ");
        // "morning" is predicted after "good" from the pair typed earlier.
        assertTrue(host.bar().toString(), host.bar().contains("morning"));
        // A picked suggestion gets a space after it.
        host.entry("morning").performClick();
        host.sync();
        // The first "good" was capitalized as a sentence start, and the picked word gets a
        // trailing space.
        assertEquals("Good morning good morning ", host.text());
        // Picking the word as typed adds it to the user dictionary.
        host.type("blorf");
        host.entry("blorf").performClick();
        host.sync();
        Cursor words = host.app.getContentResolver().query(UserDictionary.Words.CONTENT_URI,
                null, UserDictionary.Words.WORD + "='blorf'", null, null);
        // The query matches the word exactly, so a count of 1 means it was added once.
        assertEquals(1, words.getCount());
        // The picked word stays out of the system log.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) assertFalse(item.msg.contains("blorf"));
        // A long press removes a learned word, so it is no longer predicted.
        host.type("good ");
        // A long click on the prediction removes the learned pair, so the next "good " no longer
        // suggests "morning".
        host.entry("morning").performLongClick();
        host.type("good ");
        assertFalse(host.bar().toString(), host.bar().contains("morning"));
    }

    @Test
    public void shiftCapsLockAutoCapitalizationAndAutoPeriod() {
        ImeHost host = new ImeHost();
        host.type("hi");
        // After the first letter the one-shot capital is used up.
        assertEquals(CapsState.CAPS_OFF, caps(host));
        host.type("  ");
        // Two spaces after a word become a period and a space, and the new sentence turns caps on.
        assertEquals("Hi. ", host.text());
        assertEquals(CapsState.CAPS_ON, caps(host));
        // Shift tapped while caps is already on locks it, so both letters of "ok" are capitals;
        // the second tap releases it, so "x" stays lower case.
        host.tap(-1);
        host.type("ok");
        host.tap(-1);
        host.type("x");
        assertEquals("Hi. OKx", host.text());
    }

    @Test
    public void backspaceCases() {
        ImeHost host = new ImeHost();
        // Right after a separator, the word before it is composing again.
        host.type("helo ");
        host.tap(-5);
        // The space after the corrected "Hello" is deleted and the word from 0 is composing again.
        assertEquals("Hello", host.text());
        assertEquals(0, BaseInputConnection.getComposingSpanStart(host.edit.getText()));
        // A surrogate pair goes at once.
        host.setText("ab\uD83D\uDE00");
        // The pair is two UTF-16 units, so the cursor after it is at 4, and one delete removes
        // both.
        host.select(4, 4);
        host.tap(-5);
        assertEquals("ab", host.text());
        // Held down, delete repeats, two characters at a time from the third.
        host.setText("one two three four");
        host.select(18, 18);
        host.touch(MotionEvent.ACTION_DOWN, host.key(-5), 0, 0);
        host.advance(500);
        host.touch(MotionEvent.ACTION_UP, host.key(-5), 0, 0);
        // The 500 ms hold from offset 18 is expected to remove exactly the four letters of "four",
        // leaving the space.
        assertEquals("one two three ", host.text());
    }

    @Test
    public void enterRunsTheEditorActionOrTypesANewline() {
        EditText search = ImeHost.newField(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_SEARCH);
        int[] action = {0};
        // The listener stores the action id it gets and returns true to consume the action.
        search.setOnEditorActionListener((v, actionId, event) -> {
            action[0] = actionId;
            return true;
        });
        ImeHost host = new ImeHost(search);
        host.type("hi");
        host.tap((int) '\n');
        // On a search field enter runs the search action instead of typing a newline.
        assertEquals(EditorInfo.IME_ACTION_SEARCH, action[0]);
        // startInput binds the service to a new field; with a multi-line field and
        // IME_FLAG_NO_ENTER_ACTION, enter types a newline.
        host.startInput(ImeHost.newField(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_FLAG_MULTI_LINE, EditorInfo.IME_FLAG_NO_ENTER_ACTION));
        host.type("hi");
        host.tap((int) '\n');
        assertEquals("Hi\n", host.text());
    }

    @Test
    public void eachFieldTypeGetsItsKeyboardAndFeatures() {
        ImeHost host = new ImeHost(ImeHost.newField(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD, 0));
        // Password: number row, no capitals, suggestions or composing.
        host.type("1ab");
        assertEquals("1ab", host.text());
        assertTrue(host.bar().isEmpty());
        // -1 means no composing span, so password text is committed as typed.
        assertEquals(-1, BaseInputConnection.getComposingSpanStart(host.edit.getText()));

        host.startInput(ImeHost.newField(InputType.TYPE_CLASS_PHONE, 0));
        // A phone field opens the secondary keyboard directly.
        assertTrue(host.input() instanceof SecondaryKeyboardView);
        host.type("5");
        assertEquals("5", host.text());

        // URI: "/" and ".com" keys, domain names after "."
        host.startInput(ImeHost.newField(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_URI, 0));
        host.type("www.");
        assertTrue(host.bar().toString(), host.bar().contains("com"));
        host.type("x");
        host.tap((int) '/');
        // The ".com" key is looked up by its text, not by a code.
        host.tap(".com");
        assertEquals("www.x/.com", host.text());

        // Email: the account addresses, an "@" key, email providers after it
        KeyMaster.saveEmailAddresses(Collections.singletonList("me@example.com"));
        // Addresses are saved before the email field starts, since the bar is expected to show
        // them as soon as the field starts.
        host.startInput(ImeHost.newField(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, 0));
        assertEquals(Collections.singletonList("me@example.com"), host.bar());
        host.type("me@");
        assertTrue(host.bar().toString(), host.bar().contains("gmail.com"));

        // Person name: capitalized, not corrected
        host.startInput(ImeHost.newField(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PERSON_NAME, 0));
        host.type("helo ");
        // Person names keep "helo" as typed but still get the sentence capital.
        assertEquals("Helo ", host.text());

        // An editor with input type TYPE_NULL (e.g. a terminal): each key committed as typed
        host.startInput(new EditText(host.app) {
            @Override
            public InputConnection onCreateInputConnection(EditorInfo info) {
                InputConnection ic = super.onCreateInputConnection(info);
                // Set after the normal setup, so the service sees TYPE_NULL and IME_NULL while the
                // connection still works.
                info.inputType = InputType.TYPE_NULL;
                info.imeOptions = EditorInfo.IME_NULL;
                return ic;
            }
        });
        host.type("helo ");
        // The expected text still carries the sentence capital, while "helo" is left uncorrected.
        assertEquals("Helo ", host.text());
    }
}
