/*
 * Checks the inputs besides Latin letters through an ImeHost bound to an editor field: the
 * secondary keyboard, emoji with their history, switching between two languages and handwriting,
 * handwritten strokes and voice input. Tests act through key taps, view clicks and touch events
 * sent straight to views, then read the field's text, the candidate bar and the current input
 * view. Two helpers collect the tagged emoji buttons in tree order and send a one-point touch to a
 * view, calling the host's sync after it.
 */
package com.obledor.customkeykeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.obledor.customkeykeyboard.keyboard.LatinKeyboardView;
import com.obledor.customkeykeyboard.manager.EmojiManager;
import com.obledor.customkeykeyboard.manager.KeyMaster;
import com.obledor.customkeykeyboard.manager.emoji.EmojiGlyphUtil;
import com.obledor.customkeykeyboard.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The inputs besides the letters: secondary, emoji, second language, handwriting and voice (jobs 9
 * to 13), through SoftKeyboard bound to an editor field.
 */
@RunWith(RobolectricTestRunner.class)
public class SoftKeyboardInputsTest {

    @Test
    public void secondaryKeyboardAndBack() {
        ImeHost host = new ImeHost();
        // Each switch replaces the input view, so host.input() is read again after every tap
        // rather than kept.
        host.tap(-2);
        assertTrue(host.input() instanceof SecondaryKeyboardView);
        host.tap((int) '#');
        assertEquals("#", host.text());
        host.tap(-106);
        assertTrue(host.input() instanceof LatinKeyboardView);
    }

    @Test
    public void emojiKeyboardCommitsAndRemembersEmoji() {
        // Each row-building task runs as one step of the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ImeHost host = new ImeHost();
        host.tap(-102);
        assertTrue(host.input() instanceof EmojiKeyboardView);
        List<View> buttons = new ArrayList<>();
        // The emoji buttons are the views carrying a tag, and the tag holds the emoji's text,
        // which is what the field and history are compared with.
        findTagged(host.input(), buttons);
        buttons.get(0).performClick();
        buttons.get(1).performClick();
        // Sync before reading, so the text includes work queued by the clicks.
        host.sync();
        String first = (String) buttons.get(0).getTag();
        String second = (String) buttons.get(1).getTag();
        assertEquals(first + second, host.text());
        // History: most recent first, shown in the bar and kept
        assertEquals(Arrays.asList(second, first), host.bar());
        assertEquals(Arrays.asList(second, first), KeyMaster.loadEmojiHistory());
        // Pages swiped away and back before their rows are built get each emoji once.
        ViewPager pager = host.input().findViewById(R.id.emoji_pager);
        // Page 3, back to 0 and to 3 again with no sync in between, so pages are asked for twice
        // before their row tasks run.
        pager.setCurrentItem(3, false);
        pager.setCurrentItem(0, false);
        pager.setCurrentItem(3, false);
        host.sync();
        buttons.clear();
        findTagged(pager, buttons);
        int emojiCount = 0;
        // Pages 2 to 4 are the current page 3 and one on each side, the ones the pager keeps
        // built.
        for (int page = 2; page <= 4; ++page) {
            EmojiGlyphUtil category = EmojiManager.get().getEmojiCategoryList().get(page);
            while (category.getNextUnicode()[0] > 0) ++emojiCount;
            category.resetTable();
        }
        // Equal counts mean one button per emoji, with no duplicates from the first visit to page
        // 3.
        assertEquals(emojiCount, buttons.size());
        host.click(R.id.emoji_abc_key);
        assertTrue(host.input() instanceof LatinKeyboardView);
    }

    /** The views with a tag (the emoji buttons), in tree order. */
    private static void findTagged(View view, List<View> found) {
        // A tagged view is still searched for children if it is a group.
        if (view.getTag() != null) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); ++i) {
                findTagged(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    @Test
    public void languageSwitchGoesThroughBothLanguagesAndHandwriting() {
        // apply updates the in-memory preferences at once, and it runs before the host is built,
        // so the service finds the second language when it starts.
        RuntimeEnvironment.getApplication().getSharedPreferences(Constants.COMMON_PREF_FILE, 0)
                .edit().putString("Locale2", Constants.GERMAN_DE).apply();
        ImeHost host = new ImeHost();
        // The language key's label shows the current language code.
        assertEquals("EN", host.key(-105).label);
        host.tap(-105);
        assertEquals("DE", host.key(-105).label);
        assertEquals(Constants.GERMAN_DE, KeyMaster.getCurrentLanguage());
        // The German keyboard and dictionary
        host.type("schn");
        // The suggestion with "ö" shows the German keyboard and dictionary are in use; the bar is
        // the failure message.
        assertTrue(host.bar().toString(), host.bar().contains("Schön"));
        // After the second language the next tap opens handwriting instead of returning to
        // English; the panel's own language button ends the cycle at EN.
        host.tap(-105);
        assertTrue(host.input() instanceof HandwritingKeyboardView);
        host.input().findViewById(R.id.handwriting_language).performClick();
        host.sync();
        assertEquals("EN", host.key(-105).label);
    }

    @Test
    public void handwritingRecognizesStrokesAndCommits() {
        ImeHost host = new ImeHost();
        host.tap(-105);
        View panel = host.input();
        // One horizontal stroke
        View drawing = panel.findViewById(R.id.drawing_view);
        // DOWN, MOVE and UP at x 20, 80 and 140 on a fixed y of 20 make one horizontal line left
        // to right.
        touch(host, drawing, MotionEvent.ACTION_DOWN, 20);
        touch(host, drawing, MotionEvent.ACTION_MOVE, 80);
        touch(host, drawing, MotionEvent.ACTION_UP, 140);
        // Recognition waits for a pause after the last stroke, so 300 ms pass before the bar is
        // read.
        host.advance(300);
        assertEquals("\u4E00", host.bar().get(0));
        // Space commits the top candidate.
        View space = panel.findViewById(R.id.handwriting_space);
        touch(host, space, MotionEvent.ACTION_DOWN, 5);
        touch(host, space, MotionEvent.ACTION_UP, 5);
        assertEquals("\u4E00", host.text());
        // A second character, two horizontal strokes, joins the first.
        for (int i = 0; i < 2; ++i) {
            // Two strokes with no move each, drawn with no wait between them, are recognized
            // together as one character.
            touch(host, drawing, MotionEvent.ACTION_DOWN, 20);
            touch(host, drawing, MotionEvent.ACTION_UP, 140);
        }
        host.advance(300);
        touch(host, space, MotionEvent.ACTION_DOWN, 5);
        touch(host, space, MotionEvent.ACTION_UP, 5);
        assertEquals("\u4E00\u4E8C", host.text());
        // What is written stays out of the system log.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) assertFalse(item.msg.contains("\u4E8C"));
        panel.findViewById(R.id.handwriting_punctuations_switch).performClick();
        ViewGroup punctuation = panel.findViewById(R.id.punctuations_container);
        assertEquals(View.VISIBLE, punctuation.getVisibility());
        ((ViewGroup) punctuation.getChildAt(0)).getChildAt(0).performClick();
        host.sync();
        assertEquals("\u4E00\u4E8C\uFF0C", host.text());
        // Delete, and again while held
        View delete = panel.findViewById(R.id.handwriting_backspace);
        // Touch-down deletes one character at once; held for 450 ms the delete repeats and removes
        // the other, and the UP stops it.
        touch(host, delete, MotionEvent.ACTION_DOWN, 5);
        assertEquals("\u4E00\u4E8C", host.text());
        host.advance(450);
        touch(host, delete, MotionEvent.ACTION_UP, 5);
        assertEquals("", host.text());
    }

    private static void touch(ImeHost host, View view, int action, float x) {
        // Both event times are 0 and y is fixed at 20, so only the action and x vary.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, 20, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        host.sync();
    }

    @Test
    public void voiceKeyCommitsTheRecognizedText() {
        ImeHost host = new ImeHost();
        // No recognizer: no voice key, and a toast for the key's code
        assertNull(host.key(-101));
        host.ime.onKey(-101, new int[] {-101});
        assertEquals(host.app.getString(R.string.voice_input_unavailable),
                ShadowToast.getTextOfLatestToast());

        ResolveInfo service = new ResolveInfo();
        service.serviceInfo = new ServiceInfo();
        service.serviceInfo.packageName = "recognizer";
        service.serviceInfo.name = "Recognizer";
        // A resolve entry for the RecognitionService intent makes a recognizer look installed; a
        // new host is built because the first one was set up without it.
        shadowOf(host.app.getPackageManager()).addResolveInfoForIntent(
                new Intent(RecognitionService.SERVICE_INTERFACE), service);
        host = new ImeHost();
        assertNotNull(host.key(-101));
        host.tap(-101);
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION,
                new ArrayList<>(Arrays.asList("hello there")));
        // The shadow recognizer hands the bundle to the listener the keyboard registered, and the
        // text is committed as given, without the capital typing would add.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        host.sync();
        assertEquals("hello there", host.text());
    }
}
