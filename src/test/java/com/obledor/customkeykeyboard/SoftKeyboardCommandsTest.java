/*
 * Drives the keyboard service through an ImeHost bound to an editor field and checks gestures over
 * keys, the candidate bar's edit icons, the menu and what's-new popups, key sound and vibration,
 * and the private restart command. Each test acts with touches, taps and clicks, then reads the
 * field's text, the current input view or KeyMaster settings. SoundManager keeps a static
 * instance, so the test that replaces it clears it again in a finally block.
 */
package com.obledor.customkeykeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.media.SoundPool;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import com.obledor.customkeykeyboard.keyboard.LatinKeyboardView;
import com.obledor.customkeykeyboard.manager.KeyMaster;
import com.obledor.customkeykeyboard.manager.SoundManager;
import com.obledor.customkeykeyboard.settings.SettingsAudio;
import com.obledor.customkeykeyboard.settings.SettingsTyping;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * Gestures, the candidate bar's icons, the menu and what's-new windows, key sound and the service's
 * commands (jobs 14 to 18), through SoftKeyboard bound to an editor field.
 */
@RunWith(RobolectricTestRunner.class)
public class SoftKeyboardCommandsTest {

    /** One touch from the first key over the others to the last, ending there. */
    private static void swipe(ImeHost host, float dx, float dy, Object... keys) {
        // The touch starts on the first key's own point, so keys must hold at least one key.
        host.touch(MotionEvent.ACTION_DOWN, host.key(keys[0]), 0, 0);
        for (int i = 1; i < keys.length; ++i) {
            // Each middle key gets one move, so the path crosses the keys in argument order; with
            // a single key the loop does nothing.
            host.touch(MotionEvent.ACTION_MOVE, host.key(keys[i]), 0, 0);
        }
        Keyboard.Key last = host.key(keys[keys.length - 1]);
        // The dx, dy offset is applied only at the last key, so the gesture's direction and length
        // come from where the finger ends relative to that key.
        host.touch(MotionEvent.ACTION_MOVE, last, dx, dy);
        host.touch(MotionEvent.ACTION_UP, last, dx, dy);
    }

    @Test
    public void gesturesOnTheLatinKeyboard() {
        ImeHost host = new ImeHost();
        // Over h, e, l, o and ".": the dictionary word along the path, then the punctuation
        swipe(host, 0, 0, (int) 'h', (int) 'e', (int) 'l', (int) 'o', (int) '.');
        assertEquals("Hello. ", host.text());
        // From delete (which deletes a character as it is touched): left the last word, right
        // the character after the cursor
        Keyboard.Key delete = host.key(-5);
        host.setText("one two");
        host.select(7, 7);
        // Cursor at 7: the touch-down deletes the final "o", leaving "one tw", then the left swipe
        // removes the word "tw", giving "one ".
        swipe(host, -delete.width, 0, -5);
        assertEquals("one ", host.text());
        host.setText("abc");
        host.select(2, 2);
        // Cursor at 2 in "abc": the touch-down deletes "b", leaving "ac" with the cursor at 1,
        // then the right swipe deletes the "c" after it, giving "a".
        swipe(host, delete.width, 0, -5);
        assertEquals("a", host.text());
        // Up from a letter shows the number row, down hides it.
        Keyboard.Key g = host.key((int) 'g');
        // 1.5 key heights is more than one row, the distance this test uses for an up or down
        // swipe.
        swipe(host, 0, -1.5f * g.height, (int) 'g');
        assertTrue(KeyMaster.getShowNumberRow());
        assertNotNull(host.key((int) '1'));
        swipe(host, 0, 1.5f * g.height, (int) 'g');
        assertNull(host.key((int) '1'));
        // Along the space bar, the cursor follows a key width at a time.
        host.setText("one two");
        host.select(7, 7);
        Keyboard.Key space = host.key(32);
        host.touch(MotionEvent.ACTION_DOWN, space, 0, 0);
        host.touch(MotionEvent.ACTION_MOVE, space, -g.width, 0);
        // Moves of 1 and then 2.2 key widths left count whole widths only, so the cursor goes from
        // 7 back by 2 to 5.
        host.touch(MotionEvent.ACTION_MOVE, space, -2.2f * g.width, 0);
        host.touch(MotionEvent.ACTION_UP, space, -2.2f * g.width, 0);
        assertEquals(5, host.edit.getSelectionStart());
        // The text is unchanged, so dragging along the space bar moves the cursor without typing a
        // space.
        assertEquals("one two", host.text());
    }

    @Test
    public void candidateBarIcons() {
        ImeHost host = new ImeHost();
        host.type("hello world");
        host.select(0, 5);
        assertEquals(View.VISIBLE, host.find(R.id.editor_container).getVisibility());
        host.click(R.id.cut_icon);
        ClipboardManager clipboard = (ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(" world", host.text());
        // The cut word reaches the system clipboard as the first item of the primary clip, with
        // the capital from auto-capitalization.
        assertEquals("Hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The paste icon used next is inside the extension container, so that container is opened
        // first.
        host.click(R.id.extension_icon);
        assertEquals(View.VISIBLE, host.find(R.id.extension_container).getVisibility());
        host.click(R.id.ext_paste_icon);
        assertEquals("Hello world", host.text());
        // Undo reverts only the paste, back to " world"; the cut stays.
        host.click(R.id.undo_icon);
        assertEquals(" world", host.text());
        host.click(R.id.redo_icon);
        assertEquals("Hello world", host.text());
        // Copy, then the other paste icon
        host.select(0, 5);
        host.click(R.id.copy_icon);
        host.click(R.id.paste_icon);
        // "Hello" appears twice, so the paste does not replace the selected "Hello".
        assertEquals("HelloHello world", host.text());
    }

    @Test
    public void menuWindowOpensSettingsAndTogglesSound() {
        ImeHost host = new ImeHost();
        host.click(R.id.menu_icon);
        // The later clicks keep using this same window object, so the test relies on the menu
        // reusing one PopupWindow.
        PopupWindow menu = shadowOf(host.app).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.menu_typing_settings).performClick();
        // getNextStartedActivity removes the intent it returns, so each settings click is checked
        // against its own intent.
        assertEquals(SettingsTyping.class.getName(),
                shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
        host.click(R.id.menu_icon);
        menu.getContentView().findViewById(R.id.menu_audio_settings).performClick();
        assertEquals(SettingsAudio.class.getName(),
                shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
        host.click(R.id.menu_icon);
        Button sound = menu.getContentView().findViewById(R.id.menu_sound_toggle);
        sound.performClick();
        assertTrue(KeyMaster.getAudioEnable());
        assertEquals(host.app.getString(R.string.menu_sound_on), sound.getText().toString());
    }

    @Test
    public void whatsNewWindowShowsOnce() {
        KeyMaster.setPrefInt("VersionCode", 300);
        ImeHost host = new ImeHost();
        // The window is posted with a delay, so the looper is advanced before looking for it.
        host.advance(200);
        PopupWindow whatsNew = shadowOf(host.app).getLatestPopupWindow();
        assertTrue(whatsNew.isShowing());
        assertNotNull(whatsNew.getContentView().findViewById(R.id.whats_new_close));
        // After showing the window the stored value becomes 350, and the second host below then
        // shows no new popup.
        assertEquals(350, KeyMaster.getPrefInt("VersionCode"));
        new ImeHost().advance(200);
        assertSame(whatsNew, shadowOf(host.app).getLatestPopupWindow());
    }

    @Test
    public void keySoundRestartAndHardwareSeparators() {
        // Cleared first and again in finally, so this test's sound settings and pool don't reach
        // other tests.
        ReflectionHelpers.setStaticField(SoundManager.class, "instance", null);
        try {
            ImeHost host = new ImeHost();
            // The shadow application lets the service vibrate only once this permission is
            // granted.
            shadowOf(host.app).grantPermissions(Manifest.permission.VIBRATE);
            KeyMaster.setAudioEnable(true);
            KeyMaster.setVibrationEnable(true);
            KeyMaster.setSoundEffectType(SoundManager.SOUND_EFFECT_TYPE_WRITER);
            // Cleared again so the get() below builds a new instance after these settings are in
            // place.
            ReflectionHelpers.setStaticField(SoundManager.class, "instance", null);
            SoundManager.get().loadAudioFiles();
            host.tap((int) 'a');
            SoundPool pool = ReflectionHelpers.getField(SoundManager.get(), "mSoundPool");
            assertEquals(1, shadowOf(pool).getResourcePlaybacks(R.raw.typewriter_key_tap_48khz).size());
            Vibrator vibrator = (Vibrator) host.app.getSystemService(Context.VIBRATOR_SERVICE);
            assertEquals(KeyMaster.getVibrationDuration(), shadowOf(vibrator).getMilliseconds());

            // Leaving the Latin keyboard first makes the restart visible: after the command the
            // input view is Latin again.
            host.tap(-2);
            host.ime.onAppPrivateCommand("com.obledor.customkeykeyboard.restartKeyboard", null);
            assertTrue(host.input() instanceof LatinKeyboardView);

            host.setText("");
            host.type("helo");
            // A hardware space key event, not a soft key tap, still ends the word and corrects
            // "helo" to "Hello".
            host.ime.onKeyDown(KeyEvent.KEYCODE_SPACE,
                    new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE));
            host.sync();
            assertEquals("Hello ", host.text());
        } finally {
            ReflectionHelpers.setStaticField(SoundManager.class, "instance", null);
        }
    }
}
