package com.obledor.customkeykeyboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.inputmethodservice.Keyboard;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Selection;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.TextView;

import com.obledor.customkeykeyboard.keyboard.KeyboardView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs SoftKeyboard the way the system does, under Robolectric: the service is created with a
 * base context of its own whose outer context is the service (as ActivityThread does, so views
 * inflated by its LayoutInflater have the service as their context), an editor field is bound
 * through its InputConnection (doStartInput), the window gets its token and is shown (showWindow,
 * which calls onStartInputView), and every change of the field's selection is reported to
 * onUpdateSelection. Keys are typed by touching them on the keyboard view.
 */
final class ImeHost {

    final Application app = RuntimeEnvironment.getApplication();
    final SoftKeyboard ime;
    EditText edit;
    private int mSelStart = 0;
    private int mSelEnd = 0;

    ImeHost() {
        this(newField(EditorInfo.TYPE_CLASS_TEXT, 0));
    }

    ImeHost(EditText field) {
        ServiceController<SoftKeyboard> controller = Robolectric.buildService(SoftKeyboard.class);
        ime = controller.get();
        Context base = ime.getBaseContext().createConfigurationContext(
                app.getResources().getConfiguration());
        ReflectionHelpers.callInstanceMethod(base, "setOuterContext",
                ClassParameter.from(Context.class, ime));
        ReflectionHelpers.setField(ContextWrapper.class, ime, "mBase", base);
        controller.create();
        idleCursorThread();
        startInput(field);
        IBinder token = new Binder();
        ReflectionHelpers.setField(ime, "mToken", token);
        ReflectionHelpers.callInstanceMethod(ime.getWindow(), "setToken",
                ClassParameter.from(IBinder.class, token));
        ime.showWindow(true);
        sync();
    }

    static EditText newField(int inputType, int imeOptions) {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        field.setInputType(inputType);
        field.setImeOptions(imeOptions);
        return field;
    }

    /** Binds the field as the system does when it gets the focus. */
    void startInput(EditText field) {
        edit = field;
        EditorInfo info = new EditorInfo();
        InputConnection ic = field.onCreateInputConnection(info);
        info.packageName = app.getPackageName();
        mSelStart = field.getSelectionStart();
        mSelEnd = field.getSelectionEnd();
        ReflectionHelpers.callInstanceMethod(ime, "doStartInput",
                ClassParameter.from(InputConnection.class, ic),
                ClassParameter.from(EditorInfo.class, info),
                ClassParameter.from(boolean.class, false));
        sync();
    }

    String text() {
        return edit.getText().toString();
    }

    /** Replaces the field's text, which puts the cursor at its start. */
    void setText(String text) {
        edit.setText(text);
        sync();
    }

    /** Sets the field's selection, as a tap in the field would. */
    void select(int start, int end) {
        Selection.setSelection(edit.getText(), start, end);
        sync();
    }

    View find(int id) {
        return ime.getWindow().getWindow().getDecorView().findViewById(id);
    }

    /** The view of the current input (Latin, secondary, emoji or handwriting). */
    View input() {
        return ((ViewGroup) find(R.id.keyboard_frame_layout)).getChildAt(0);
    }

    /** Types the text by touching its keys on the current keyboard; upper case needs shift. */
    void type(String text) {
        for (int i = 0; i < text.length(); ++i) tap((int) Character.toLowerCase(text.charAt(i)));
    }

    /** Touches the key (see key()) on the current keyboard view. */
    void tap(Object codeOrLabel) {
        Keyboard.Key key = key(codeOrLabel);
        touch(MotionEvent.ACTION_DOWN, key, 0, 0);
        touch(MotionEvent.ACTION_UP, key, 0, 0);
        advance(100);
    }

    /** The key typing just this code, or else the key labelled with the text; null if none. */
    Keyboard.Key key(Object codeOrLabel) {
        for (Keyboard.Key key : ((KeyboardView) input()).getKeyboard().getKeys()) {
            if (codeOrLabel.equals(key.codes.length == 1 ? key.codes[0] : null)
                    || codeOrLabel.equals(String.valueOf(key.label))) return key;
        }
        return null;
    }

    /** Sends one touch event at the key's centre, moved by dx, dy. */
    void touch(int action, Keyboard.Key key, float dx, float dy) {
        View view = input();
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action,
                view.getPaddingLeft() + key.x + key.width / 2f + dx,
                view.getPaddingTop() + key.y + key.height / 2f + dy, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        sync();
    }

    /** Lets the clock run, with the work it brings due. */
    void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        sync();
    }

    /** The words in the suggestion bar, in order. */
    List<String> bar() {
        ViewGroup bar = (ViewGroup) find(R.id.suggestion_bar);
        List<String> words = new ArrayList<>();
        for (int i = 0; i < bar.getChildCount(); ++i) {
            words.add(((TextView) bar.getChildAt(i)).getText().toString());
        }
        return words;
    }

    /** The suggestion bar's entry of this word. */
    View entry(String word) {
        ViewGroup bar = (ViewGroup) find(R.id.suggestion_bar);
        return bar.getChildAt(bar().indexOf(word));
    }

    void click(int id) {
        find(id).performClick();
        sync();
    }

    /**
     * Runs posted work and reports each change of the field's selection to onUpdateSelection,
     * as the system does, until nothing changes.
     */
    void sync() {
        for (int i = 0; i < 10; ++i) {
            shadowOf(Looper.getMainLooper()).idle();
            int start = edit.getSelectionStart();
            int end = edit.getSelectionEnd();
            if (start == mSelStart && end == mSelEnd) return;
            ime.onUpdateSelection(mSelStart, mSelEnd, start, end,
                    BaseInputConnection.getComposingSpanStart(edit.getText()),
                    BaseInputConnection.getComposingSpanEnd(edit.getText()));
            mSelStart = start;
            mSelEnd = end;
            idleCursorThread();
        }
    }

    private static void idleCursorThread() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if ("CursorUpdater".equals(looper.getThread().getName())) shadowOf(looper).idle();
        }
    }
}
