/*
 * Runs the input method: it builds the keyboards through KeyboardManager and turns key presses,
 * hardware separator keys, candidate-bar clicks and gestures into edits on the current
 * InputConnection. It keeps a TextComposer mirror of the word being composed or selected, so
 * suggestions, auto-correction, next-word prediction and UndoTracker can act on it. Editor cursor
 * updates from onUpdateSelection go to a background CursorUpdaterThread, which reads text around
 * the cursor and updates the shared composer and counters under the service's lock. That thread
 * then posts queues of UiMessage commands back to handleMessage on the main thread. Settings come
 * from KeyMaster at each onStartInput, and preference change flags are applied in onStartInputView
 * by rebuilding the input view.
 */
package com.obledor.customkeykeyboard;

import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.Toast;

import com.google.android.voiceime.VoiceRecognitionTrigger;
import com.obledor.customkeykeyboard.dictionaryinterface.DictionaryInterface;
import com.obledor.customkeykeyboard.keyboard.KeyboardView;
import com.obledor.customkeykeyboard.keyboard.LatinKeyboardView;
import com.obledor.customkeykeyboard.keyboard.MiKey;
import com.obledor.customkeykeyboard.manager.ClipboardDataManager;
import com.obledor.customkeykeyboard.manager.ContextHolder;
import com.obledor.customkeykeyboard.manager.GestureInterpreter;
import com.obledor.customkeykeyboard.manager.KeyMaster;
import com.obledor.customkeykeyboard.manager.SoundManager;
import com.obledor.customkeykeyboard.manager.SuggestionsManager;
import com.obledor.customkeykeyboard.manager.gesture.GestureConstants;
import com.obledor.customkeykeyboard.manager.gesture.GesturePoint;
import com.obledor.customkeykeyboard.util.Constants;
import com.obledor.customkeykeyboard.util.CursorUtil;
import com.obledor.customkeykeyboard.util.DictionaryUtil;
import com.obledor.customkeykeyboard.util.InputTypeUtil;
import com.obledor.customkeykeyboard.util.StringUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * Defines the Input Method Service for this keyboard. Responsible for connecting with the text
 * editor components and keyboard events such as key-presses or gestures.
 */

public class SoftKeyboard extends InputMethodService
    implements KeyboardView.OnKeyboardActionListener, Handler.Callback {

    private static final String TAG = "SoftKeyboard";

    // =================== Keyboard Components =================== //

    private boolean mIsPaidVersion;
    /**
     * True when a second locale string is configured in KeyMaster; recomputed in onCreate,
     * onCreateInputView and handleKeyMasterUpdates, it decides whether a second Latin keyboard and
     * dictionary exist.
     */
    private boolean mDualLanguages;
    private KeyboardManager mKeyboardManager;
    /**
     * Every dictionary call (suggestions, separators, caps state, saving words) goes through this
     * reference, so switchLanguageKeyboard and handleKeyMasterUpdates reassign it whenever the
     * active language changes.
     */
    private DictionaryInterface mCurrDictionary; // points to either mDictionary1 or mDictionary2
    private DictionaryInterface mDictionary1;   // language #1 dictionary.
    private DictionaryInterface mDictionary2;   // language #2 dictionary. Set to null for single
                                                // language IMEs.
    private VoiceRecognitionTrigger mVoiceRecognitionTrigger;
    /**
     * Shared between the main thread and CursorUpdaterThread; its start and end positions drive
     * composing regions, cursor moves, selection recasing and undo tracking.
     */
    private final TextComposer mTextComposer = new TextComposer();
    private ClipboardDataManager mClipboardManager;
    private UndoTracker mUndoTracker;
    /**
     * Started in onCreate and quit in onDestroy; it receives cursor positions as messages with
     * what = 1, so it can count pending updates with hasMessages(1).
     */
    private CursorUpdaterThread mCursorUpdaterThread;

    // =================== User Settings =================== //

    private boolean mAutoSpace;
    /**
     * These automatic-behavior flags are reloaded from KeyMaster in onStartInput and then narrowed
     * by processEditorAttributes, so they reflect the current field and not only the user's
     * settings.
     */
    private boolean mAutoPeriod;
    private boolean mAutoCapitalization;
    private boolean mAutoCorrection;
    private boolean mNextWordPrediction;
    private boolean mExpandShortcut;
    private boolean mUseContactsDict;
    private boolean mShowPopupPreviewKey;
    private boolean mEnableUndo;
    /**
     * Uptime at the end of the last onKey call; handleAutoPeriod compares a space press against
     * it, so it still holds the previous key's time while the current key is handled.
     */
    private long mLastOnKeyTime = 0;
    /**
     * Backspace events since the last onPress. Reaching FAST_BACKSPACE_THRESHOLD switches
     * handleBackspace to blind two-char deletes and changes how the cursor thread and onRelease
     * treat caps and composing state.
     */
    private int mBackspaceCount = 0;
    private final int FAST_BACKSPACE_THRESHOLD = 3;
    /**
     * Double-space window: a space within 350 ms of the previous key may be turned into a period
     * by handleAutoPeriod.
     */
    private final int MAX_DOUBLE_SPACEBAR_TIME = 350; // in ms
    /**
     * Set in onCreate when the stored version code is below the what's-new threshold, and cleared
     * in handleMessage once the window is shown.
     */
    private boolean mShowWhatsNew;


    // =================== Inter-thread communication =================== //

    private final Handler mUiHandler = new Handler(this);

    // ================= Editor related components ================= //

    private int mImeOptions;
    /**
     * Action part of imeOptions, used by hasImeEnterAction and performEditorAction when Enter is
     * pressed.
     */
    private int mImeAction;
    /**
     * Count of pending next-word prediction requests: raised after a space, a newline or an
     * auto-spaced suggestion, and lowered by the cursor thread each time it queues
     * NEXT_WORD_PREDICTION.
     */
    private int mShowNextWordPrediction;
    private boolean mIsNumPadClassType = false;
    private boolean mIsPasswordField = false;
    private boolean mIsBrowserUri = false;
    private boolean mIsEmailInput = false;
    /**
     * Set when the layout was rebuilt for a URI, email or password field, so the next
     * onStartInputView forces another rebuild back to the normal layout.
     */
    private boolean mTempKeyboardLayoutChange = false;
    /**
     * True for editors reporting no input class, variation, flags or action; characters are then
     * committed directly with no composing text, and fast backspace is off.
     */
    private boolean mIsLimitedKeyEventMode = false;
    /**
     * Set by pickSuggestionManually and consumed by the cursor thread on the next cursor update,
     * which then serves a next-word prediction instead of re-reading the word at the cursor.
     */
    private boolean mSuggestionPicked = false;
    /**
     * Sticky suggestion type waiting to be shown; handleMessage shows it after the next
     * COPY_CUT_ICON_VISIBILITY or CLEAR_CANDIDATE_VIEW_AND_FINISH command and resets it to NONE,
     * so it appears once.
     */
    private SuggestionsManager.StickySuggestionType mStickySuggestionType
            = SuggestionsManager.StickySuggestionType.NONE;

    // =================== Emoji Related Variables =================== //

    private ArrayList<String> mEmojiHistory = new ArrayList<>();
    /**
     * Cap for the most-recent-first emoji list; handleEmojiCharacter drops the oldest entry once a
     * new one pushes the size past 18.
     */
    private final int MAX_EMOJI_HISTORY_SIZE = 18;


    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate()");

        ContextHolder.setInputMethodService(this);
        mIsPaidVersion = getResources().getBoolean(R.bool.paid_version);
        mClipboardManager = new ClipboardDataManager(this);
        mUndoTracker = new UndoTracker(this);

        // Load dictionaries for the configured languages
        String locale2 = KeyMaster.getLocaleString(2);
        // A non-empty second locale enables dual-language mode. The active dictionary then follows
        // the saved current language and falls back to language 1, while single-language mode
        // clears the saved language.
        mDualLanguages = !locale2.isEmpty();
        mDictionary1 = new DictionaryInterface(this, 1, KeyMaster.getReadContacts());
        if (mDualLanguages) {
            mDictionary2 = new DictionaryInterface(this, 2, KeyMaster.getReadContacts());
            String currentLanguage = KeyMaster.getCurrentLanguage();
            if (KeyMaster.getLocaleString(2).equals(currentLanguage)) {
                mCurrDictionary = mDictionary2;
            } else {
                mCurrDictionary = mDictionary1;
            }
        } else {
            mDictionary2 = null;
            mCurrDictionary = mDictionary1;
            KeyMaster.setCurrentLanguage("");
        }
        mVoiceRecognitionTrigger = new VoiceRecognitionTrigger(this);
        mEmojiHistory = KeyMaster.loadEmojiHistory();
        // A stored code of 0 or less is simply replaced by the build's code. A stored code below
        // whats_new_version_code sets mShowWhatsNew and leaves the stored code for the
        // SHOW_WHATS_NEW handler to update; otherwise the build's code is stored. Example: stored
        // 5 with threshold 7 flags the window, while stored 7 stores the current build code.
        int versionCode = KeyMaster.getPrefInt("VersionCode");
        if (versionCode <= 0) {
            KeyMaster.setPrefInt("VersionCode", BuildConfig.VERSION_CODE);
        } else if (versionCode < Integer.parseInt(
                getResources().getString(R.string.whats_new_version_code))) {
            mShowWhatsNew = true;
        } else {
            KeyMaster.setPrefInt("VersionCode", BuildConfig.VERSION_CODE);
        }

        // Initiate cursor updater thread
        mCursorUpdaterThread = new CursorUpdaterThread("CursorUpdater", mUiHandler);
        // The thread creates its own handler in onLooperPrepared, so it has to be started here
        // before onUpdateSelection forwards cursor messages to it.
        mCursorUpdaterThread.start();
    }

    /**
     * Builds the input view up front so the keyboards exist before the first onStartInputView.
     */
    @Override
    public void onInitializeInterface() {
        Log.d(TAG, "onInitializeInterface()");
        setInputView(onCreateInputView());
    }

    @Override
    public View onCreateInputView() {

        Log.d(TAG, "onCreateInputView()");

        // currentKbKey picks the Latin keyboard that becomes the main one: 2 only when
        // dual-language mode is on and the saved current language equals locale 2, otherwise 1.
        int currentKbKey = 2;
        mDualLanguages = !KeyMaster.getLocaleString(2).isEmpty();

        // This method runs again on every settings-driven rebuild, so the previous manager is
        // reset before a new one replaces it.
        if (mKeyboardManager != null) mKeyboardManager.reset();
        mKeyboardManager = new KeyboardManager(this, createCandidateViewListener(), mIsPaidVersion);
        // Latin keyboards are built with the URI, email and password flags of the last processed
        // editor, which is why onStartInputView forces a rebuild when those fields appear or
        // disappear.
        mKeyboardManager.createLatinKeyboard(1, mIsBrowserUri, mIsEmailInput,
                mIsPasswordField, mVoiceRecognitionTrigger);
        if (mDualLanguages) {
            mKeyboardManager.createLatinKeyboard(2, mIsBrowserUri, mIsEmailInput,
                    mIsPasswordField, mVoiceRecognitionTrigger);
            String currentLanguage = KeyMaster.getCurrentLanguage();
            currentKbKey = KeyMaster.getLocaleString(2).equals(currentLanguage) ? 2 : 1;
        } else {
            currentKbKey = 1;
        }
        mKeyboardManager.createSecondaryKeyboard();
        mKeyboardManager.createEmojiKeyboard();
        mKeyboardManager.createHandwritingKeyboard();
        mKeyboardManager.switchToMainKeyboard(currentKbKey);

        return mKeyboardManager.getInputView();
    }

    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        super.onStartInput(attribute, restarting);
        Log.d(TAG, "onStartInput()");


        // Number, date-time and phone classes count as numpad fields: handleCharacter commits
        // their characters directly and onStartInputView opens the secondary keyboard for them.
        int inputType = attribute.inputType & InputType.TYPE_MASK_CLASS;
        mIsNumPadClassType = inputType == InputType.TYPE_CLASS_NUMBER ||
                inputType == InputType.TYPE_CLASS_DATETIME ||
                inputType == InputType.TYPE_CLASS_PHONE;

        // Any composing left from the previous editor is ended before settings are reloaded.
        finishComposingText();

        // Settings are reloaded on each input start, and processEditorAttributes then switches
        // some of them off for the field type, so it has to run after these reads.
        mAutoSpace = KeyMaster.getAutoSpace();
        mAutoPeriod = KeyMaster.getAutoPeriod();
        mAutoCapitalization = KeyMaster.getAutoCapitalization();
        mAutoCorrection = KeyMaster.getAutoCorrection();
        mNextWordPrediction = KeyMaster.getNextWordPrediction();
        mExpandShortcut = KeyMaster.getWordExpansion();
        mUseContactsDict = KeyMaster.getReadContacts();
        mShowPopupPreviewKey = KeyMaster.getShowPopupKey();
        mEnableUndo = KeyMaster.getUndoEnable();

        processEditorAttributes(attribute);
    }

    @Override
    public void onStartInputView(EditorInfo attribute, boolean restarting) {
        super.onStartInputView(attribute, restarting);

        boolean cursorEventUpdated = false;
        InputConnection ic = getCurrentInputConnection();
        Log.d(TAG, "onStartInputView()");

        // A layout built for a special field last time forces a rebuild now. A URI field, an email
        // field, or a password field while the number row is hidden also forces one and marks it
        // temporary. handleKeyMasterUpdates applies the flag right after.
        if (mTempKeyboardLayoutChange) {
            KeyMaster.setPrefUpdateFlag("KbLayoutChange", true );
            mTempKeyboardLayoutChange = false;
        }

        if (mIsBrowserUri) {
            KeyMaster.setPrefUpdateFlag("KbLayoutChange", true );
            mTempKeyboardLayoutChange = true;
        }

        if (mIsEmailInput) {
            KeyMaster.setPrefUpdateFlag("KbLayoutChange", true );
            mTempKeyboardLayoutChange = true;
        }

        if (mIsPasswordField && !KeyMaster.getShowNumberRow()) {
            KeyMaster.setPrefUpdateFlag("KbLayoutChange", true);
            mTempKeyboardLayoutChange = true;
        }

        handleKeyMasterUpdates();
        if (mVoiceRecognitionTrigger != null) { mVoiceRecognitionTrigger.onStartInputView(); }

        finishComposingText();
        // Undo history starts fresh for each input view, enabled only if the setting allows it.
        mUndoTracker.reset(mEnableUndo);

        // When auto-capitalization applies to the field and shift is off, shift turns on if
        // CursorUtil reports CAPS_ON for the text at the cursor.
        if (mAutoCapitalization && !mIsPasswordField &&
                mKeyboardManager.getCapsState() == LatinKeyboardView.CapsState.CAPS_OFF) {
            if (ic != null &&
                    CursorUtil.getCapsStateAtCursor(ic, mCurrDictionary.mLocaleStr) ==
                    LatinKeyboardView.CapsState.CAPS_ON) {
                mKeyboardManager.setCapsState(LatinKeyboardView.CapsState.CAPS_ON);
            }
        }

        // The argument is true when undo is disabled or the field is a password or URI field.
        mKeyboardManager.setUndoIconVisibility(!mEnableUndo || mIsPasswordField || mIsBrowserUri);

        // A selection already present at start is sent to the cursor thread as a synthetic move to
        // 0..length. The thread then runs its selection handling and shows the copy and cut icons.
        if (ic != null) {
            CharSequence selection = ic.getSelectedText(0);
            if (!TextUtils.isEmpty (selection)) {

                cursorEventUpdated = true;
                Message msg = new Message();
                msg.what = 1;
                msg.obj = new SoftKeyboardHelper.CursorPos(0,0,
                        0, selection.length());
                mCursorUpdaterThread.sendMessage(msg);
            }
        }

        // Numeric classes open the secondary keyboard in number mode; every other field returns to
        // the main keyboard with icons matching the editor's imeOptions.
        int inputType = attribute.inputType & InputType.TYPE_MASK_CLASS;
        if (inputType == InputType.TYPE_CLASS_NUMBER
                || inputType == InputType.TYPE_CLASS_DATETIME
                || inputType == InputType.TYPE_CLASS_PHONE) {
            switchToSecondaryKeyboard(true);
        } else {
            mKeyboardManager.switchToMainKeyboard();
            mKeyboardManager.updateKeyboardIcons(attribute.imeOptions);
        }

        mImeOptions = attribute.imeOptions;
        mImeAction  = InputTypeUtil.getImeAction(attribute.imeOptions);

        // If a selection message was just queued, the account email suggestions are deferred
        // through mStickySuggestionType, so handleMessage shows them after the cursor thread's
        // commands; otherwise they are shown now.
        if (mIsEmailInput) {
            if (cursorEventUpdated) {
                mStickySuggestionType = SuggestionsManager.StickySuggestionType.ACCOUNT_EMAILS;
            } else {
                mKeyboardManager.showStickySuggestions(
                        SuggestionsManager.StickySuggestionType.ACCOUNT_EMAILS
                );
            }
        }
    }

    /**
     * The what's-new window is requested only once the keyboard window is visible, through a
     * delayed UI message.
     */
    @Override
    public void onWindowShown () {
        Log.d(TAG, "onWindowShown()");
        showWhatsNew();
    }

    private void handleKeyMasterUpdates() {

        // Language, prediction or contacts changes rebuild both dictionaries and the view, and the
        // active language falls back to language 1. The layout, keyboard, long-press and audio
        // flags are cleared first, so the blocks below don't rebuild again for the same start.
        if( KeyMaster.getPrefUpdateFlag("CurrentLocaleChange") ||
            KeyMaster.getPrefUpdateFlag("NextWordPredictChange") ||
            KeyMaster.getPrefUpdateFlag("ContactsPermChange") ) {

            KeyMaster.setPrefUpdateFlag("CurrentLocaleChange", false);
            KeyMaster.setPrefUpdateFlag("NextWordPredictChange", false);
            KeyMaster.setPrefUpdateFlag("ContactsPermChange", false);
            KeyMaster.setPrefUpdateFlag("KbLayoutChange", false);
            KeyMaster.setPrefUpdateFlag("KeyboardChange", false);
            KeyMaster.setPrefUpdateFlag("LongPressDelayChange", false);
            KeyMaster.setPrefUpdateFlag("EnableAudioChange", false);

            mDualLanguages = !KeyMaster.getLocaleString(2).isEmpty();

            mDictionary1 = new DictionaryInterface(this, 1, mUseContactsDict);
            mDictionary2 = mDualLanguages ?
                    (new DictionaryInterface(this, 2, mUseContactsDict)) :
                    null;
            mCurrDictionary = mDictionary1;
            KeyMaster.setCurrentLanguage("");

            setInputView(onCreateInputView());
        }

        // A theme change clears the layout, keyboard, long-press and audio flags too, since its
        // single rebuild covers them.
        if ( KeyMaster.getPrefUpdateFlag("ThemeChange")) {
            KeyMaster.setPrefUpdateFlag("ThemeChange", false);
            KeyMaster.setPrefUpdateFlag("KbLayoutChange", false);
            KeyMaster.setPrefUpdateFlag("KeyboardChange", false);
            KeyMaster.setPrefUpdateFlag("LongPressDelayChange", false);
            KeyMaster.setPrefUpdateFlag("EnableAudioChange", false);
            setInputView(onCreateInputView());
        }

        if ( KeyMaster.getPrefUpdateFlag("KbLayoutChange") ||
                KeyMaster.getPrefUpdateFlag("LongPressDelayChange") )
        {
            KeyMaster.setPrefUpdateFlag("KbLayoutChange", false);
            KeyMaster.setPrefUpdateFlag("KeyboardChange", false);
            KeyMaster.setPrefUpdateFlag("LongPressDelayChange", false);
            KeyMaster.setPrefUpdateFlag("EnableAudioChange", false);
            setInputView(onCreateInputView());
        }

        if ( KeyMaster.getPrefUpdateFlag("KeyboardChange") ) {
            KeyMaster.setPrefUpdateFlag("KeyboardChange", false);
            setInputView(onCreateInputView());
        }

        // Reached only when no rebuild above cleared the audio flag; the menu icon window is
        // released without rebuilding the view.
        if (KeyMaster.getPrefUpdateFlag("EnableAudioChange")) {
            KeyMaster.setPrefUpdateFlag("EnableAudioChange", false);
            mKeyboardManager.releaseMenuIconWindow();
        }
    }

    /**
     * Per-session state is reset when the view hides: the pending suggestion pick, the what's-new
     * window, dictionary context and editor icons; the main keyboard returns with shift off.
     */
    @Override
    public void onFinishInputView(boolean finishingInput) {

        super.onFinishInputView(finishingInput);

        mSuggestionPicked = false;
        mKeyboardManager.closeWhatsNewWindow();
        mCurrDictionary.reset();
        mKeyboardManager.setCandidateViewEditorVisibility(false);
        mKeyboardManager.switchToMainKeyboard();
        mKeyboardManager.setCapsState(LatinKeyboardView.CapsState.CAPS_OFF);
    }

    @Override
    public void onFinishInput() {
        super.onFinishInput();
        mKeyboardManager.closing();
    }

    /**
     * The cursor thread's looper is stopped before the service tears down.
     */
    @Override
    public void onDestroy () {
        mCursorUpdaterThread.quit();
        super.onDestroy();
    }

    /**
     * Outside fullscreen the content inset is raised to the visible inset, so the app lays out
     * around the whole visible keyboard area.
     */
    @Override
    public void onComputeInsets(InputMethodService.Insets outInsets) {
        super.onComputeInsets(outInsets);
        if (!isFullscreenMode()) {
            outInsets.contentTopInsets = outInsets.visibleTopInsets;
        }
    }

    /**
     * A restart command re-runs onStartInputView with an empty EditorInfo, which applies pending
     * preference flags and returns to the main keyboard. Field flags from the last
     * processEditorAttributes call stay in effect, because onStartInput is not called.
     */
    @Override
    public void onAppPrivateCommand(String action, Bundle data) {
        if (isInputViewShown() && Constants.CMD_RESTART_KEYBOARD.equals(action)) {
            onStartInputView(new EditorInfo(), true);
        }
    }

    /**
     * Call back method for cursor movement callback from InputMethodService. We update cursor
     * movements in a separate thread. This thread may generate a UI message, of which we will
     * send back to the UI thread (main thread) to process.
     *
     * @param oldSelStart previous cursor location
     * @param oldSelEnd   previous cursor + text selection position
     * @param newSelStart updated cursor location
     * @param newSelEnd   updated cursor + text selection position
     * @param candidatesStart   updated new text composing start index.
     * @param candidatesEnd     updated new text composing end index.
     */

    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd,
                                  int newSelStart, int newSelEnd,
                                  int candidatesStart, int candidatesEnd) {
        // Only the positions are passed on, and all reading of editor text happens on the cursor
        // thread; what = 1 lets that thread see whether newer updates are already queued.
        super.onUpdateSelection(oldSelStart, oldSelEnd,
                newSelStart, newSelEnd, candidatesStart, candidatesEnd);

        Message msg = new Message();
        msg.what = 1;
        msg.obj = new SoftKeyboardHelper.CursorPos(oldSelStart, oldSelEnd, newSelStart, newSelEnd);
        mCursorUpdaterThread.sendMessage(msg);
    }

    /**
     * Process UI related tasks. This call back method is sent from mCursorUpdaterThread.
     *
     * @param msg   incoming msg.
     * @return      true to indicate success.
     */

    @Override
    public synchronized boolean handleMessage(Message msg) {
        // Every sender packs a queue of UiMessage commands into msg.obj, and they run in order, so
        // a batch such as caps state followed by icon visibility is applied together. The method
        // holds the service lock, the same one that onKey and the cursor thread take.
        LinkedList<SoftKeyboardHelper.UiMessage> msgQueue =
                (LinkedList<SoftKeyboardHelper.UiMessage>) msg.obj;
        while (!msgQueue.isEmpty()) {

            SoftKeyboardHelper.UiMessage uiMsg = msgQueue.poll();
            switch (uiMsg.getCommand()) {
                case AUTO_CAPITALIZATION:
                    handleAutoCapitalization((LatinKeyboardView.CapsState) uiMsg.getArg());
                    break;
                // VISIBLE means the cursor thread found a selection: the saved last word and the
                // candidates are dropped, and composing is finished before the editor icons
                // appear.
                case COPY_CUT_ICON_VISIBILITY:
                    int visibility = ((Integer)uiMsg.getArg());
                    if (visibility == View.VISIBLE) {
                        mTextComposer.clearLastComposing();
                        clearCandidates(true);
                        InputConnection ic = getCurrentInputConnection();
                        if (ic != null) {
                            ic.finishComposingText();
                        }
                    }
                    mKeyboardManager.setCandidateViewEditorVisibility(visibility == View.VISIBLE);
                    // Deferred sticky suggestions are shown after the icon change and then
                    // cleared, so they appear once.
                    if (mStickySuggestionType != SuggestionsManager.StickySuggestionType.NONE) {
                        mKeyboardManager.showStickySuggestions(mStickySuggestionType);
                        mStickySuggestionType = SuggestionsManager.StickySuggestionType.NONE;
                    }
                    break;
                case CLEAR_CANDIDATE_VIEW_AND_FINISH:
                    InputConnection ic = getCurrentInputConnection();
                    if (ic != null) ic.finishComposingText();
                    clearCandidates(false);
                    if (mStickySuggestionType != SuggestionsManager.StickySuggestionType.NONE) {
                        mKeyboardManager.showStickySuggestions(mStickySuggestionType);
                        mStickySuggestionType = SuggestionsManager.StickySuggestionType.NONE;
                    }
                    break;
                case UPDATE_SUGGESTION:
                    getCandidates(false);
                    break;
                case NEXT_WORD_PREDICTION:
                    mKeyboardManager.getNextPredictiveWord(mCurrDictionary);
                    break;
                // The stored version code is updated only when the window is actually shown, so an
                // unshown window is flagged again the next time onCreate runs.
                case SHOW_WHATS_NEW:
                    if (isInputViewShown() && mShowWhatsNew) {
                        mShowWhatsNew = false;
                        KeyMaster.setPrefInt("VersionCode", BuildConfig.VERSION_CODE);
                        mKeyboardManager.showWhatsNewWindow(isInputViewShown());
                    }
                    break;
                case PROCESS_GESTURE_EVENT:
                    processGestureEvent((GestureInterpreter) uiMsg.getArg());
                    break;
            }
        }
        return true;
    }

    /**
     * All keyboard events (long press, key press) are routed here.
     *
     * @param primaryCode  keyboard view key code
     * @param keyCodes     long press key codes.
     */

    @Override
    public synchronized void onKey(int primaryCode, int[] keyCodes) {

        // Special key codes map to actions, and everything else is typed text. Backspace and typed
        // characters are recorded with mUndoTracker.track() before the edit happens.
        switch (primaryCode) {
            case Constants.SHIFT_KEYCODE: // shift
                handleShift();
                break;
            case Constants.DELETE_KEYCODE: // backspace
                mUndoTracker.track();
                handleBackspace();
                break;
            case Constants.MAIN_KEYBOARD_KEYCODE: // back to main keyboard
                mKeyboardManager.switchToMainKeyboard();
                break;
            case Keyboard.KEYCODE_CANCEL: // close keyboard
                handleClose();
                break;
            case Constants.MODE_CHANGE_KEYCODE: // secondary keyboard
                switchToSecondaryKeyboard(false);
                break;
            case Constants.LANGUAGE_SWITCH_KEYCODE: // change language
                switchLanguageKeyboard();
                break;
            case Constants.EMOJI_KEYCODE: // emoji keyboard
                switchToEmojiKeyboard();
                break;
            case Constants.FORWARD_DELETE: // forward delete
                forwardDelete();
                break;

            case Constants.CURSOR_MOVE_RIGHT: // right arrow
                handleCursorMovement(1);
                break;
            case Constants.CURSOR_MOVE_LEFT: // left arrow
                handleCursorMovement(-1);
                break;
            case Constants.EMOJI_CHAR_KEYCODE: // emoji character
                handleEmojiCharacter(keyCodes);
                break;
            case Constants.MIC_KEYCODE: // voice input
                runVoiceToText();
                break;
            case Constants.HANDWRITING_CHAR_KEYCODE: // handwriting input
                handleHandwritingCharacter(keyCodes);
                break;
            default:
                mUndoTracker.track();
                handleCharacter(primaryCode, keyCodes);
                break;
        }

        // Stamped after the action, so handleAutoPeriod during the current key still sees the
        // previous key's time.
        mLastOnKeyTime = SystemClock.uptimeMillis();
    }

    /**
     * Process physical keyboard events. Word separators are routed to onKey().
     *
     * @param keyCode   hardware key code.
     * @return          true to indicate successful key press.
     */

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only hardware characters that the dictionary treats as word separators are routed into
        // onKey, so they get auto-correction and prediction; other keys use the default handling.
        final int unicode = event.getUnicodeChar();
        if (mCurrDictionary.isWordSeparator(unicode)) {
            onKey(unicode, new int[] {unicode});
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Text callbacks are only logged; nothing is inserted.
     */
    @Override
    public void onText(CharSequence text) {
        Log.d("onText()", "text = " + text + " -----------------------------------");
    }

    /**
     * Callback method when a key is pressed. Define how keyboard should behave when a particular
     * individual key is pressed.
     *
     * @param primaryCode   keyboard view key code
     */

    @Override
    public void onPress(int primaryCode) {

        // The key preview pops up only for codes above the space key code that aren't word
        // separators, and only if the user enabled previews.
        if (primaryCode > Constants.SPACE_KEYCODE && !mCurrDictionary.isWordSeparator(primaryCode)) {
            mKeyboardManager.setPreviewEnabled(mShowPopupPreviewKey);
        } else {
            mKeyboardManager.setPreviewEnabled(false);
        }

        // The backspace counter restarts at each press, so it counts backspace events within a
        // single press.
        mBackspaceCount = 0;
        if (primaryCode != 0) playSound(primaryCode);
    }

    @Override
    public void onRelease(int primaryCode) {

        // check auto capitalization for fast backspaces, when cursor update is too slow.
        if (mBackspaceCount >= FAST_BACKSPACE_THRESHOLD) {
            // Once the count passes the threshold, the cursor thread no longer queues caps
            // updates. The caps state is therefore computed here and posted as an
            // AUTO_CAPITALIZATION command.
            LatinKeyboardView.CapsState newCapsState = CursorUtil.getCapsStateAtCursor(
                    getCurrentInputConnection(), mCurrDictionary.mLocaleStr);
            Queue<SoftKeyboardHelper.UiMessage> msgQueue = new LinkedList<>();
            msgQueue.add(new SoftKeyboardHelper.UiMessage(
                    SoftKeyboardHelper.UiCommand.AUTO_CAPITALIZATION, newCapsState));
            Message msg = new Message();
            msg.obj = msgQueue;
            msg.setTarget(mUiHandler);
            msg.sendToTarget();
        }
        mBackspaceCount = 0;
    }

    /**
     * When the system finally holds a reference to a particular editor, this method reads in
     * various attributes and process the information.
     *
     * @param info  user editor information.
     */

    private void processEditorAttributes(EditorInfo info) {

        // Pending next-word predictions are dropped for the new field. Password fields switch off
        // every automatic behavior, and the text variation then narrows settings further. Example:
        // an email address field sets mIsEmailInput and disables shortcut expansion, auto space,
        // auto period, caps, correction and prediction.
        mShowNextWordPrediction = 0;

        mIsPasswordField = InputTypeUtil.isPasswordInputType(info.inputType);
        if (mIsPasswordField) {
            mAutoSpace = false;
            mAutoPeriod = false;
            mAutoCapitalization = false;
            mAutoCorrection = false;
            mNextWordPrediction = false;
            mExpandShortcut = false;
        }

        mIsBrowserUri = false;
        mIsEmailInput = false;
        mIsLimitedKeyEventMode = false;

        if (((info.inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT)) {
            switch (info.inputType & InputType.TYPE_MASK_VARIATION) {
                case InputType.TYPE_TEXT_VARIATION_URI:
                    mIsBrowserUri = true;
                    mExpandShortcut = false;
                    mAutoSpace = false;
                    mAutoPeriod = false;
                    mAutoCapitalization = false;
                    mAutoCorrection = false;
                    mNextWordPrediction = false;
                    break;
                case InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS:
                case InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS:
                    mIsEmailInput = true;
                    mExpandShortcut = false;
                    mAutoSpace = false;
                    mAutoPeriod = false;
                    mAutoCapitalization = false;
                    mAutoCorrection = false;
                    mNextWordPrediction = false;
                    break;
                case InputType.TYPE_TEXT_VARIATION_PERSON_NAME:
                case InputType.TYPE_TEXT_VARIATION_PHONETIC:
                    mAutoSpace = false;
                    mAutoPeriod = false;
                    mAutoCapitalization = true;
                    mAutoCorrection = false;
                    mNextWordPrediction = false;
                    break;
                case InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS:
                    mAutoSpace = false;
                    mAutoPeriod = false;
                    mAutoCorrection = false;
                    break;
                case InputType.TYPE_TEXT_VARIATION_PASSWORD:
                case InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD:
                case InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD:
                    mAutoSpace = false;
                    mAutoPeriod = false;
                    mAutoCapitalization = false;
                    mAutoCorrection = false;
                    mNextWordPrediction = false;
                    mExpandShortcut = false;
                    break;
                case InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT:
                    // A web text field with no action and neither the auto-complete nor the
                    // auto-correct flag gets no auto caps, correction or prediction.
                    if ((info.imeOptions & EditorInfo.IME_MASK_ACTION)
                            == EditorInfo.IME_ACTION_NONE) {
                        if (((info.inputType &
                                InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE) == 0) &&
                                ((info.inputType &
                                        InputType.TYPE_TEXT_FLAG_AUTO_CORRECT) == 0)) {
                            mAutoCapitalization = false;
                            mAutoCorrection = false;
                            mNextWordPrediction = false;
                        }
                    }
                    break;
                case InputType.TYPE_TEXT_VARIATION_FILTER:
                    mAutoPeriod = false;
                    mAutoCapitalization = false;
                    mAutoCorrection = false;
                    mNextWordPrediction = false;
                    break;
                case InputType.TYPE_TEXT_VARIATION_EMAIL_SUBJECT:
                    mAutoPeriod = false;
                    break;
            }

            // Editors that ask for no suggestions or do their own auto-complete never get
            // auto-correction, whatever the variation.
            if ((info.inputType & InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) != 0
                    || (info.inputType & InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE) != 0) {
                mAutoCorrection = false;
            }

            // One app's search box, matched by package name, with a search action and no
            // auto-correct flag also has auto-correction turned off.
            final String packageName = info.packageName;
            final int imeOptions = info.imeOptions;
            final int inputType = info.inputType;
            if (packageName.equalsIgnoreCase("com.yelp.android")
                    && (imeOptions & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_SEARCH
                    && (inputType & InputType.TYPE_TEXT_FLAG_AUTO_CORRECT) == 0) {
                // Yelp's search editbox
                mAutoCorrection = false;
            }
        }

        // An inputType of all zeros with no action marks an editor that takes raw key events;
        // handleCharacter and handleBackspace then skip composing and fast deletes.
        if ((info.inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_NULL
                && (info.inputType & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_NULL
                && (info.inputType & InputType.TYPE_MASK_FLAGS) == InputType.TYPE_NULL
                && (info.imeOptions & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_NULL) {
            mIsLimitedKeyEventMode = true;
        }

    }

    public boolean isPasswordField() {
        return mIsPasswordField;
    }

    public boolean isNumPadClassType() { return mIsNumPadClassType; }

    public boolean isBrowserUriType() { return mIsBrowserUri; }

    // =============================== Keyboard Switching =============================== //

    private void switchLanguageKeyboard() {

        // rotateToNextMainKeyboard returns the new keyboard number, or 0 or less when nothing
        // changed. On a switch, composing is finished in the old language, the dictionary follows
        // (1 selects dictionary 1, any other positive number dictionary 2), and that locale is
        // saved as current.
        int keyboardKey = mKeyboardManager.rotateToNextMainKeyboard();
        if (keyboardKey > 0) {
            finishComposingText();
            mCurrDictionary = (keyboardKey == 1) ? mDictionary1 : mDictionary2;
            KeyMaster.setCurrentLanguage(KeyMaster.getLocaleString(keyboardKey));
        }
    }

    private void switchToSecondaryKeyboard(boolean forNumberKeyboard) {
        mKeyboardManager.switchToSecondaryKeyboard(forNumberKeyboard);
    }

    public void switchToEmojiKeyboard() {
        // The partial word is finished in place before the emoji keyboard opens with
        // mEmojiHistory.
        finishComposingText();
        mKeyboardManager.switchToEmojiKeyboard(mEmojiHistory);
    }

    public void handleEmojiCharacter(int[] codePoint) {

        String emoji = StringUtil.convertUnicodeIntToString(codePoint);
        mUndoTracker.track();

        // History is kept most-recent-first without duplicates. Example: picking an emoji already
        // at index 5 moves it to index 0. A new emoji with 18 entries stored goes to index 0, and
        // the 19th entry, the oldest, is removed.
        int matchIdx = -1;
        for (int i = 0; i < mEmojiHistory.size(); ++i) {
            if (mEmojiHistory.get(i).equals(emoji)) {
                matchIdx = i;
                break;
            }
        }

        if (matchIdx < 0) {
            mEmojiHistory.add(0, emoji);
            if (mEmojiHistory.size() > MAX_EMOJI_HISTORY_SIZE) {
                mEmojiHistory.remove(mEmojiHistory.size() - 1);
            }
        } else {
            mEmojiHistory.remove(matchIdx);
            mEmojiHistory.add(0, emoji);
        }

        // The updated history is saved and shown as sticky suggestions before the emoji is
        // committed.
        KeyMaster.saveEmojiHistory(mEmojiHistory);
        mKeyboardManager.showStickySuggestions(mEmojiHistory);
        finishComposingText();

        InputConnection inputConnection = getCurrentInputConnection();
        if (inputConnection != null) inputConnection.commitText(emoji, 1);
        playSound();
    }

    public void handleHandwritingCharacter(int[] codePoint) {
        // Null or empty input commits nothing, but handwriting suggestions are hidden either way.
        if (codePoint != null && codePoint.length > 0) {
            String handwritingInput = StringUtil.convertUnicodeIntToString(codePoint);
            finishComposingText();
            InputConnection inputConnection = getCurrentInputConnection();
            if (inputConnection != null) inputConnection.commitText(handwritingInput, 1);
        }
        mKeyboardManager.showHandwritingSuggestions(false);
    }

    // ================ Text Selection Options ================ //

    private void cutSelectedText() {

        InputConnection inputConnection = getCurrentInputConnection();
        if (inputConnection == null) return;

        CharSequence selectedText = inputConnection.getSelectedText(0);

        // Cut is a copy followed by a synthetic backspace through onKey, so deletion and undo
        // tracking take the normal selection path of handleBackspace.
        if (!TextUtils.isEmpty(selectedText)) {
            playSound();
            mClipboardManager.copy(selectedText.toString());
            onKey(Constants.DELETE_KEYCODE, new int[]{Constants.DELETE_KEYCODE});
        }
    }

    private void copySelectedText() {

        InputConnection inputConnection = getCurrentInputConnection();
        if (inputConnection == null) return;

        CharSequence selectedText = inputConnection.getSelectedText(0);

        if (!TextUtils.isEmpty(selectedText)) {
            playSound();
            mClipboardManager.copy(selectedText.toString());
            // After copying, the selection collapses to its end as recorded by the composer.
            inputConnection.setSelection(mTextComposer.getCursorEnd(), mTextComposer.getCursorEnd());
        }
    }

    private void pasteCopiedText() {

        InputConnection inputConnection = getCurrentInputConnection();
        if (inputConnection == null) return;

        String data = mClipboardManager.getClipData();
        if (!data.isEmpty()) {
            // The selection is read before committing because the commit replaces it, and
            // UndoTracker needs both the replaced text and the inserted text; the batch edit
            // groups finishing composing with the insertion.
            CharSequence selectedText = inputConnection.getSelectedText(0);
            playSound();
            inputConnection.beginBatchEdit();
            inputConnection.finishComposingText();
            inputConnection.commitText(data, 1);
            inputConnection.endBatchEdit();
            mTextComposer.clearLastComposing();
            mUndoTracker.trackSelectionReplace(selectedText, data);
        }
    }

    private void runVoiceToText() {
        // Without an installed recognizer a short toast is shown instead.
        if (mVoiceRecognitionTrigger != null && mVoiceRecognitionTrigger.isInstalled()) {
            mVoiceRecognitionTrigger.startVoiceRecognition();
        } else {
            String info = getResources().getString(R.string.voice_input_unavailable);
            Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
        }
    }

    private void handleAutoCapitalization(LatinKeyboardView.CapsState newCapsState) {

        // Only moves between CAPS_OFF and CAPS_ON; CAPS_LOCK is never changed here, and nothing
        // happens when auto-capitalization is off for the field.
        if (mAutoCapitalization) {
            if (newCapsState == LatinKeyboardView.CapsState.CAPS_ON) {
                if (mKeyboardManager.getCapsState() == LatinKeyboardView.CapsState.CAPS_OFF) {
                    mKeyboardManager.setCapsState(LatinKeyboardView.CapsState.CAPS_ON);
                }
            } else if (newCapsState == LatinKeyboardView.CapsState.CAPS_OFF) {
                if (mKeyboardManager.getCapsState() == LatinKeyboardView.CapsState.CAPS_ON) {
                    mKeyboardManager.setCapsState(LatinKeyboardView.CapsState.CAPS_OFF);
                }
            }
        }
    }

    private void handleShift() {
        // The shift state advances first. In the paid version a selection is then recased to the
        // new state, committed over the old text and reselected, and undo records old versus new
        // text. Nothing is written if recasing leaves the composer empty.
        mKeyboardManager.cycleShiftState();
        if (mIsPaidVersion && mTextComposer.isTextSelection()) {
            String originalText = mTextComposer.get();
            mTextComposer.changeTextCapState(mKeyboardManager.getCapsState(), mCurrDictionary);
            if (!mTextComposer.isEmpty()) {
                InputConnection inputConnection = getCurrentInputConnection();
                if (inputConnection == null) return;
                inputConnection.beginBatchEdit();
                inputConnection.commitText(mTextComposer.get(), 1);
                inputConnection.setSelection(mTextComposer.getCursorStart(),
                        mTextComposer.getCursorEnd());
                inputConnection.endBatchEdit();
                mUndoTracker.trackSelectionReplace(originalText, mTextComposer.get());
            }
        }
    }

    private void handleBackspace() {

        InputConnection inputConnection = getCurrentInputConnection();
        if (inputConnection == null) return;

        // Counted before any early return below, so selection deletes and empty-text deletes also
        // count toward the fast threshold.
        mBackspaceCount += 1;
        boolean deleteAllFlag;
        int characterSize;

        // Password fields never keep a composed word, so the composer is cleared and the plain
        // delete path below is used.
        if (mIsPasswordField) mTextComposer.setEmpty(0);

        // A selection is removed by replacing it with empty composing text, and undo records the
        // deletion.
        if (mTextComposer.isTextSelection()) {
            mUndoTracker.trackSelectionDelete();
            inputConnection.setComposingText("", 1);
            mTextComposer.setEmpty();
            return;
        }

        // From the third backspace in one press, outside raw key-event mode, two chars are deleted
        // at once without reading the editor. Example: counts 1 and 2 measure the last character,
        // while count 3 onward each delete 2 chars.
        deleteAllFlag = (mBackspaceCount >= FAST_BACKSPACE_THRESHOLD && !mIsLimitedKeyEventMode);

        if (deleteAllFlag) {
            characterSize = 2;
        } else {
            // Up to 12 chars before the cursor are reversed so StringUtil can measure how many
            // chars the last character takes, such as a surrogate pair. With nothing before the
            // cursor, a DEL key event is sent for the editor to handle.
            CharSequence textBeforeCursor =
                    inputConnection.getTextBeforeCursor(12, 0);
            if (TextUtils.isEmpty(textBeforeCursor)) {
                keyDownUp(KeyEvent.KEYCODE_DEL);
                return;
            }
            StringBuilder charReverse = new StringBuilder(textBeforeCursor).reverse();
            characterSize = StringUtil.getCharacterSizeInReverse(charReverse.toString());
        }

        // Both states are read before delete() changes the composer.
        boolean isTextInShort = !mTextComposer.isCursorAtMiddle();
        boolean lastCharDeleted = mTextComposer.hasLastComposing();

        mTextComposer.delete();

        // If the word still has letters and the cursor was at its end, the shorter word is shown
        // again as composing text. If the composer held a saved last word from expansion or
        // correction, that range is reopened and its saved text put back. Otherwise characterSize
        // chars before the cursor are deleted and undo records it.
        if (!mTextComposer.isEmpty() && isTextInShort) {
            inputConnection.setComposingText(mTextComposer.get(), 1);
        } else if (lastCharDeleted && isTextInShort) {
            inputConnection.beginBatchEdit();
            inputConnection.setComposingRegion(mTextComposer.getLastCursorStart(),
                    mTextComposer.getLastCursorEnd());
            inputConnection.setComposingText(mTextComposer.getLastComposingText(), 1);
            inputConnection.endBatchEdit();
            mTextComposer.setEmpty(0).clearLastComposing();
        } else {
            inputConnection.beginBatchEdit();
            inputConnection.finishComposingText();
            inputConnection.deleteSurroundingText(characterSize, 0);
            inputConnection.endBatchEdit();
            mUndoTracker.trackBackspacing(inputConnection, deleteAllFlag);
        }
    }

    public void handleClose() {
        // Hides the keyboard window and lets the manager close its popups.
        requestHideSelf(0);
        mKeyboardManager.closing();
    }

    private String getKeyCharacter(final int primaryCode, final int[] keyCodes) {

        String typedWord;
        // With one usable key code the primary code is typed, uppercased when shifted, with code
        // 223 special-cased to 7838. A code point rejected by Character.toChars gives an empty
        // string, which handleCharacter ignores. Otherwise all key codes form the text, so {104,
        // 105} gives two chars.
        if (isSingleValidKeyCode(keyCodes)) {
            int code = primaryCode;
            if (mKeyboardManager.isShifted()) {
                code = (primaryCode == 223) ? 7838 : Character.toUpperCase(primaryCode);
            }
            try {
                typedWord = new String(Character.toChars(code));
            } catch (Exception e) {
                typedWord = "";
            }
        } else {
            typedWord = StringUtil.convertUnicodeIntToString(keyCodes);
        }
        return typedWord;
    }

    private void handleCharacter(final int primaryCode, final int[] keyCodes) {

        String userTypedWord = getKeyCharacter(primaryCode, keyCodes);
        InputConnection ic = getCurrentInputConnection();

        // Nothing happens without an editor connection or for an empty character.
        if (ic == null || userTypedWord.isEmpty()) return;

        char userTypedPrimary = userTypedWord.charAt(0);

        // Typing over a selection drops the composer's selection state and records the deletion
        // for undo before the new text replaces it.
        if (mTextComposer.isTextSelection()) {
            mTextComposer.setEmpty(0).clearLastComposing();
            mUndoTracker.trackSelectionDelete();
        }

        // Raw key-event editors get each character committed at once with no composing text; shift
        // still drops after one character.
        if (mIsLimitedKeyEventMode) {
            mTextComposer.setEmpty(0);
            ic.finishComposingText();
            ic.commitText(userTypedWord, 1);
            if (mKeyboardManager.getCapsState() == LatinKeyboardView.CapsState.CAPS_ON
                    && userTypedPrimary != '\n') {
                mKeyboardManager.setCapsState(LatinKeyboardView.CapsState.CAPS_OFF);
            }
            return;
        }

        // Passwords, numeric fields, a cursor inside a word and multi-char keys commit at once
        // with no composing or correction. Enter alone still goes through separator handling, so
        // editor actions work, but without auto-correction.
        if (mIsPasswordField
            || mIsNumPadClassType
            || mTextComposer.isCursorAtMiddle()
            || userTypedWord.length() > 1) {

            mTextComposer.setEmpty(0);
            if (userTypedPrimary == '\n' && userTypedWord.length() == 1) {
                handleWordSeparatorChar(userTypedPrimary, false);
            } else {
                ic.finishComposingText();
                ic.commitText(userTypedWord, 1);
                if (userTypedWord.length() > 1) mUndoTracker.trackTyping(' ', null);
            }

            // Shift acts once: after any character except a newline, CAPS_ON drops to CAPS_OFF,
            // while CAPS_LOCK stays.
            if (mKeyboardManager.getCapsState() == LatinKeyboardView.CapsState.CAPS_ON
                    && userTypedPrimary != '\n') {
                mKeyboardManager.setCapsState(LatinKeyboardView.CapsState.CAPS_OFF);
            }

        } else if (StringUtil.isAlphaNumeric(userTypedPrimary, mCurrDictionary.mWordSeparators)) {

            // Letters and digits extend the composing word. The editor icons are hidden and the
            // saved last word is dropped, so backspace can no longer restore it.
            mKeyboardManager.setCandidateViewIconsVisibility(false);

            mTextComposer.append(userTypedWord).clearLastComposing();
            ic.setComposingText(mTextComposer.get(), 1);

            if (mKeyboardManager.getCapsState() == LatinKeyboardView.CapsState.CAPS_ON
                    && userTypedPrimary != '\n') {
                mKeyboardManager.setCapsState(LatinKeyboardView.CapsState.CAPS_OFF);
            }
        } else {
            // Any other character ends the word with auto-correction. '@' queues email provider
            // suggestions and '.' in a URI field queues domain names; both appear when
            // handleMessage next runs a clear or icon command.
            handleWordSeparatorChar(userTypedPrimary, true);
            if (userTypedPrimary == '@') {
                mStickySuggestionType = SuggestionsManager.StickySuggestionType.EMAIL_PROVIDERS;
            } else if (primaryCode == '.' && mIsBrowserUri) {
                mStickySuggestionType = SuggestionsManager.StickySuggestionType.DOMAIN_NAMES;
            }

            if (mKeyboardManager.getCapsState() == LatinKeyboardView.CapsState.CAPS_ON
                    && userTypedPrimary != '\n') {
                mKeyboardManager.setCapsState(LatinKeyboardView.CapsState.CAPS_OFF);
            }
        }
    }

    boolean isSingleValidKeyCode(int[] keyCodes) {
        // True for exactly one code, or when the second code is zero or negative. Example: {97}
        // and {97, -1} are single, {97, 98} is not, and null is false.
        return keyCodes != null && (keyCodes.length == 1 ||
                keyCodes.length > 1 && keyCodes[1] <= 0);
    }

    private void finishComposingText() {
        // Full reset: the composer is emptied at position 0 and its saved last word dropped,
        // editor composing is finished, and candidates are cleared as finished input.
        mTextComposer.setEmpty(0).clearLastComposing();
        InputConnection ic = getCurrentInputConnection();
        if (ic != null) ic.finishComposingText();
        clearCandidates(true);
    }

    private void finishComposing() {
        // Unlike finishComposingText, the saved last word is kept, so a backspace right after a
        // separator can still restore it in handleBackspace.
        mTextComposer.setEmpty();
        InputConnection ic = getCurrentInputConnection();
        if (ic != null) ic.finishComposingText();
        clearCandidates(true);
    }

    private String handleAutoCorrection(InputConnection ic, String composingWord,
                                        char lastCharacter) {

        String correctedWord;
        // Shortcut expansion wins over auto-correction. Either replacement is committed over the
        // composing word and saved as the last word with its separator, and the composer is
        // emptied. When neither applies, or the keyboard has no auto-correct word, the typed word
        // comes back unchanged and nothing is committed here.
        String shortcutWord = mExpandShortcut ? mCurrDictionary.getExpandedShortcutText(composingWord) : "";
        correctedWord = composingWord;

        if (mExpandShortcut && !shortcutWord.isEmpty()) {
            ic.commitText(shortcutWord, 1);
            correctedWord = shortcutWord;
            mTextComposer.saveLastComposing(shortcutWord, lastCharacter).setEmpty(0);

        } else if (mAutoCorrection) {
            String currentWord = mKeyboardManager.getAutoCorrectWord();
            if (TextUtils.isEmpty(currentWord)) return correctedWord;
            ic.commitText(currentWord, 1);
            correctedWord = currentWord;
            mTextComposer.saveLastComposing(currentWord, lastCharacter).setEmpty(0);
        }

        return correctedWord;
    }

    private void handleNextWordPrediction(int primaryCode, String completedWord) {

        // The finished word is saved even when prediction is off. With prediction on, a space or
        // newline adds a pending prediction that the cursor thread serves later. Sentence-ending
        // marks and newline reset the dictionary context, while other separators reset it only to
        // the sentence break.
        if (!completedWord.isEmpty()) mCurrDictionary.saveWord(completedWord);
        if (!mNextWordPrediction) return;

        switch (primaryCode) {
            case '\n':
                mCurrDictionary.reset();
                ++mShowNextWordPrediction;
                break;
            case '.':
            case '?':
            case '!':
            case ';':
                mCurrDictionary.reset();
                break;
            case ' ':
                ++mShowNextWordPrediction;
                break;
            default:
                mCurrDictionary.resetToSentenceBreak();
        }
    }

    private boolean handleAutoPeriod(InputConnection ic, int primaryCode) {
        // Example: with the previous key at 10000 ms, a space at 10300 ms is inside the 350 ms
        // window, so CursorUtil.processAutoPeriod is tried; at 10400 ms it is not. Because the
        // tests short-circuit, CursorUtil edits text only when all earlier tests pass.
        long currTime = SystemClock.uptimeMillis();
        return mAutoPeriod &&
                primaryCode == ' ' &&
                currTime <= mLastOnKeyTime + MAX_DOUBLE_SPACEBAR_TIME &&
                CursorUtil.processAutoPeriod(ic);
    }

    private void handleWordSeparatorChar(char characterCode, boolean processAutoCorrection) {

        String correctedWord = "";
        InputConnection ic = getCurrentInputConnection();
        if (ic == null) return;

        // One batch edit covers correction, the auto period, and the separator commit or editor
        // action; each branch below ends it.
        ic.beginBatchEdit();

        if (processAutoCorrection) {
            String userTypedWord = mTextComposer.get();
            String autoCorrectWord = handleAutoCorrection(ic, userTypedWord, characterCode);

            // correctedWord stays empty unless the word was replaced, which tells UndoTracker
            // whether a correction went with this separator.
            if (!userTypedWord.equals(autoCorrectWord)) correctedWord = autoCorrectWord;
            // the auto period counts as a sentence break for prediction only
            char predictionCode = characterCode;
            // An inserted auto period also posts CAPS_ON to the UI handler so the next word starts
            // capitalized.
            if (handleAutoPeriod(ic, characterCode)) {
                predictionCode = '.';
                Queue<SoftKeyboardHelper.UiMessage> msgQueue = new LinkedList<>();
                msgQueue.add(new SoftKeyboardHelper.UiMessage(
                        SoftKeyboardHelper.UiCommand.AUTO_CAPITALIZATION,
                        LatinKeyboardView.CapsState.CAPS_ON));
                Message msg = new Message();
                msg.obj = msgQueue;
                msg.setTarget(mUiHandler);
                msg.sendToTarget();
            }
            handleNextWordPrediction(predictionCode, autoCorrectWord);
        }

        // finishComposing keeps the saved last word, so a following backspace can still put the
        // original back.
        finishComposing();
        // A newline runs the editor's action when there is one and inserts nothing; otherwise it
        // is typed like other separators. Codes of 0 or below commit nothing.
        if (characterCode != '\n') {
            if (characterCode > 0) {
                ic.commitText(Character.toString(characterCode), 1);
                ic.endBatchEdit();
                mUndoTracker.trackTyping(characterCode, correctedWord);
            } else {
                ic.endBatchEdit();
            }
        } else if (hasImeEnterAction()) {
            mTextComposer.clearLastComposing();
            ic.performEditorAction(mImeAction);
            ic.endBatchEdit();
        } else {
            ic.commitText(Character.toString(characterCode), 1);
            ic.endBatchEdit();
            mUndoTracker.trackTyping(characterCode, correctedWord);
        }
    }

    private boolean hasImeEnterAction() {
        // The no-enter-action flag takes precedence; only GO, SEARCH, SEND, NEXT and DONE count as
        // actions.
        if ((mImeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            return false;
        }
        switch (mImeAction) {
            case EditorInfo.IME_ACTION_GO:
            case EditorInfo.IME_ACTION_SEARCH:
            case EditorInfo.IME_ACTION_SEND:
            case EditorInfo.IME_ACTION_NEXT:
            case EditorInfo.IME_ACTION_DONE:
                return true;
            default:
                return false;
        }
    }

    private void keyDownUp(int keyEventCode) {
        // Sends a matching down and up event, so the editor sees one complete key press.
        InputConnection ic = getCurrentInputConnection();
        if (ic != null) {
            ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyEventCode));
            ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyEventCode));
        }
    }

    public synchronized void pickSuggestionManually(final String suggestedWord, boolean updateUserDictionary) {

        Log.d("pickSuggestionManually", "suggestedWord length = " + suggestedWord.length() + " -----------------------------------");

        if (updateUserDictionary) {
            DictionaryUtil.addWordToUserDictionary(this, suggestedWord, mCurrDictionary);
        }

        InputConnection ic = getCurrentInputConnection();
        // The typed word and its start are captured before the composer is emptied, because undo
        // needs the text being replaced.
        if (ic != null && !suggestedWord.isEmpty()) {

            final String userTypedWord = mTextComposer.get();
            final int textStart = mTextComposer.getTextStart();
            mTextComposer.setEmpty(0);
            final boolean appendSpace;
            // On Latin or secondary keyboards the pick sets mSuggestionPicked, so the cursor
            // thread offers a next-word prediction. Other keyboards, such as handwriting, finish
            // composing, commit the bare word and reset the handwriting keyboard.
            if (mKeyboardManager.isCurrentLatinOrSecKeyboard()) {
                appendSpace = true;
                mSuggestionPicked = true;
                if (mNextWordPrediction) mCurrDictionary.saveWord(suggestedWord);
            } else {
                appendSpace = false;
            }
            if (appendSpace) {
                String autoSpace = "";
                if (mAutoSpace) {
                    // Auto space is added only when the next char is absent or a newline, so a
                    // word picked in front of existing text gets no extra space; that space also
                    // adds a pending prediction. Example: picking "hello" at the end of text
                    // commits "hello ".
                    CharSequence charAfterCursor = ic.getTextAfterCursor(1, 0);
                    if (TextUtils.isEmpty(charAfterCursor) || (charAfterCursor.charAt(0) == '\n')) {
                        if (mNextWordPrediction) ++mShowNextWordPrediction;
                        autoSpace = " ";
                    }
                }
                mUndoTracker.trackPickSuggestion(userTypedWord, suggestedWord + autoSpace,
                        textStart);
                // commitText replaces the current composing region with the picked word.
                ic.commitText(suggestedWord + autoSpace, 1);
                clearCandidates(false);
            } else {
                mUndoTracker.track();
                finishComposingText();
                ic.commitText(suggestedWord, 1);
                mKeyboardManager.resetHandwritingKeyboard();
            }
            playSound();
        }
    }

    public void removeWordFromHistory(final String selectedWord) {
        // The word is removed from both the system user dictionary for the current locale and the
        // dictionary's own typing history.
        DictionaryUtil.removeWordFromUserDictionary(this, selectedWord, mCurrDictionary.mLocaleStr);
        mCurrDictionary.removeWordFromUserHistory(selectedWord);
        playSound(Constants.DELETE_KEYCODE);
    }

    private void getCandidates(boolean isSwipeTyping) {

        // isSwipeTyping is true only from handleSwipeTyping; the UPDATE_SUGGESTION command passes
        // false.
        mKeyboardManager.getSuggestions(mCurrDictionary, mTextComposer, mIsNumPadClassType,
                mAutoCorrection, isSwipeTyping);
    }

    private void clearCandidates(boolean inputFinished) {
        mKeyboardManager.clearCandidates(inputFinished);
    }

    private void playSound() {
        SoundManager.get().play();
        SoundManager.get().vibrate();
    }

    private void playSound(int keyCode) {
        SoundManager.get().play(keyCode);
        SoundManager.get().vibrate();
    }

    private View.OnClickListener createCandidateViewListener() {
        return new View.OnClickListener() {
            public void onClick(View v) {

                // Dispatches candidate-bar icon clicks by view id. Undo and redo empty the
                // composer and its saved word first, since the tracked text is about to change
                // under it.
                final int id = v.getId();

                if (id == R.id.extension_icon) {
                    mKeyboardManager.toggleCandidateIcons();
                } else if (id == R.id.cut_icon) {
                    cutSelectedText();
                } else if (id == R.id.copy_icon) {
                    copySelectedText();
                } else if (id == R.id.paste_icon || id == R.id.ext_paste_icon) {
                    pasteCopiedText();
                } else if (id == R.id.menu_icon) {
                    mKeyboardManager.toggleMenuWindow();
                    playSound();
                } else if (id == R.id.undo_icon) {
                    mTextComposer.setEmpty().clearLastComposing();
                    mUndoTracker.undo();
                    playSound();

                } else if (id == R.id.redo_icon) {
                    mTextComposer.setEmpty().clearLastComposing();
                    mUndoTracker.redo();
                    playSound();
                } else if (id == R.id.keyboard_close_icon) {
                    handleClose();
                }
            }
        };
    }

    private void showWhatsNew() {
        if (!mShowWhatsNew) return;
        // Posted with a 200 ms delay; handleMessage shows the window only if the input view is
        // still shown.
        Queue<SoftKeyboardHelper.UiMessage> msgQueue = new LinkedList<>();
        msgQueue.add(new SoftKeyboardHelper.UiMessage(SoftKeyboardHelper.UiCommand.SHOW_WHATS_NEW));
        Message msg = new Message();
        msg.obj = msgQueue;
        mUiHandler.sendMessageDelayed(msg, 200);
    }



    // ===================== Gesture Input ===================== //

    @Override
    public void swipeRight() { }

    @Override
    public void swipeLeft() { }

    @Override
    public void swipeDown() { }

    @Override
    public void swipeUp() { }

    public void handleGestureEvent(GestureInterpreter gestureData) {
        // Empty gestures are dropped; the rest go to the UI handler as PROCESS_GESTURE_EVENT, so
        // processGestureEvent runs inside handleMessage under the service lock.
        if (!gestureData.isEmpty()) {
            Queue<SoftKeyboardHelper.UiMessage> msgQueue = new LinkedList<>();
            msgQueue.add(new SoftKeyboardHelper.UiMessage(
                    SoftKeyboardHelper.UiCommand.PROCESS_GESTURE_EVENT, gestureData));
            Message msg = new Message();
            msg.obj = msgQueue;
            msg.setTarget(mUiHandler);
            msg.sendToTarget();
        }
    }

    private void processGestureEvent(GestureInterpreter gestureData) {

        GestureConstants.GestureCommand gestureCommand
                = GestureConstants.GestureCommand.NO_GESTURE;
        boolean gestureEnd = false;
        // Without a key map the command stays NO_GESTURE and nothing happens. Most commands act
        // only when the gesture finishes, while cursor movement acts only during it, once per
        // update.
        Map<Integer, List<MiKey>> keyMap = mKeyboardManager.getFrontToBackKeyMap();

        if (keyMap != null) {
            gestureCommand = gestureData.interpretGesturePoints(keyMap);
        }

        gestureEnd = gestureData.isGestureFinished();

        switch (gestureCommand) {
            case SWIPE_TYPING:
            case SWIPE_TYPING_WITH_LAST_PUNCT:
                if (gestureEnd) {
                    handleSwipeTyping(gestureData.getPoints(),
                            (gestureCommand == GestureConstants.GestureCommand.SWIPE_TYPING_WITH_LAST_PUNCT));
                } else {
                    // While swiping, the preview is the current word plus each passed key's label;
                    // the current word counts only when the cursor sits at its end with no
                    // selection.
                    String userTypedText = "";
                    if (!mTextComposer.isCursorAtMiddle() && !mTextComposer.isTextSelection()) {
                        userTypedText = mTextComposer.get();
                    }
                    for (GesturePoint gesturePoint: gestureData.getPoints()) {
                        userTypedText += gesturePoint.mKeyLabel;
                    }
                    mKeyboardManager.showUserTypedText(mCurrDictionary, userTypedText);
                }
                break;
            case DELETE:
                if (gestureEnd) {
                    forwardDelete();
                }
                break;
            case DELETE_LAST_WORD:
                if (gestureEnd) {
                    deleteLastWord();
                    mKeyboardManager.resetKeyboardEvent();
                }
                break;
            case SHOW_NUMBER_ROW:
                // Number-row gestures act only when they change the current setting.
                if (gestureEnd && !KeyMaster.getShowNumberRow()) {
                    handleNumberRowVisibilityChange(true);
                }
                break;
            case HIDE_NUMBER_ROW:
                if (gestureEnd && KeyMaster.getShowNumberRow()) {
                    handleNumberRowVisibilityChange(false);
                }
                break;
            case CURSOR_MOVEMENT:
                if (!gestureEnd) {
                    handleCursorMovement(gestureData.getCursorMovement());
                }
        }
    }

    private void handleSwipeTyping(List<GesturePoint> gesturePoints, boolean includeLastPunctuation) {

        InputConnection ic = getCurrentInputConnection();
        if (ic == null) return;

        // When the last point is punctuation it is left out of the key codes and appended after
        // the word instead.
        int size = gesturePoints.size();
        size = includeLastPunctuation ? size - 1 : size;
        int[] keyValues = new int[size];

        for(int i = 0; i < size; ++i) {
            keyValues[i] = gesturePoints.get(i).mKeyCode[0];
        }

        String textBeforeSwipeTyping = mTextComposer.get();

        // Keys are added to the composer, candidates are computed in swipe mode and shift is
        // turned off. Auto-correction is forced on just for this call and then restored, so a
        // swiped word is corrected whenever the keyboard has an auto-correct word.
        boolean spaceOnSwipe = addBatchKeys(keyValues);
        getCandidates(true);
        mKeyboardManager.setCapsState(LatinKeyboardView.CapsState.CAPS_OFF);
        boolean tempAutoCorrection = mAutoCorrection;
        boolean tempNextWordPrediction = mNextWordPrediction;
        mAutoCorrection = true;
        mNextWordPrediction = false;
        ic.beginBatchEdit();
        String correctedWord = handleAutoCorrection(ic, mTextComposer.get(), ' ');
        mAutoCorrection = tempAutoCorrection;
        mNextWordPrediction = tempNextWordPrediction;

        // Example: swiping h-e-l-l-o, then '!' at the end of text, gives "! ". With no correction,
        // "hello! " is committed; if handleAutoCorrection committed a replacement, only "! "
        // follows it.
        String swipeDataStr = spaceOnSwipe ? " " : "";
        if (includeLastPunctuation) {
            char cKey = (char) gesturePoints.get(gesturePoints.size() - 1).mKeyCode[0];
            swipeDataStr = cKey + swipeDataStr;
        }

        // a corrected word has already been committed by handleAutoCorrection()
        if (correctedWord.equals(mTextComposer.get())) {
            ic.commitText(correctedWord + swipeDataStr, 1);
        } else {
            ic.commitText(swipeDataStr, 1);
        }

        ic.endBatchEdit();
        // Undo records the text before the swipe replaced by the final word and its suffix.
        mUndoTracker.trackSelectionReplace(textBeforeSwipeTyping, correctedWord + swipeDataStr);
    }

    public boolean addBatchKeys(int[] keyValues) {

        // Key codes become a string cased by shift state: CAPS_ON capitalizes the first letter and
        // CAPS_LOCK the whole word. Example: {104, 105} with CAPS_ON gives "Hi".
        StringBuilder stringBuilder = new StringBuilder();
        for (int value : keyValues) {
            stringBuilder.appendCodePoint(value);
        }

        String userTypedText;
        if (mKeyboardManager.getCapsState() == LatinKeyboardView.CapsState.CAPS_ON) {
            userTypedText = stringBuilder.substring(0, 1).toUpperCase() +
                    stringBuilder.substring(1);
        } else if (mKeyboardManager.getCapsState() == LatinKeyboardView.CapsState.CAPS_LOCK) {
            userTypedText = stringBuilder.toString().toUpperCase();
        } else {
            userTypedText = stringBuilder.toString();
        }

        // Inside a word or over a selection the swipe replaces the composer text and returns
        // false, so no trailing space is added; otherwise it extends the word and returns true.
        if (mTextComposer.isCursorAtMiddle() || mTextComposer.isTextSelection()) {
            mTextComposer.set(userTypedText);
            return false;
        }

        mTextComposer.append(userTypedText);
        return true;
    }

    private void forwardDelete() {
        InputConnection inputConnection = getCurrentInputConnection();
        if (inputConnection == null) return;

        // Any forward delete resets the dictionary context and candidates, even when there is
        // nothing after the cursor.
        mCurrDictionary.reset();
        clearCandidates(false);

        if (mTextComposer.isTextSelection()) {
            mUndoTracker.trackSelectionDelete();
            inputConnection.setComposingText("", 1);
            mTextComposer.setEmpty();
            return;
        }

        mTextComposer.setEmpty().clearLastComposing();
        inputConnection.finishComposingText();

        // Up to 12 chars after the cursor are read so StringUtil can measure the first character's
        // length, and undo records it before deletion; at the end of text nothing is deleted.
        CharSequence charAfterCursor
                = inputConnection.getTextAfterCursor(12, 0);
        if (!TextUtils.isEmpty(charAfterCursor)) {
            int characterSize = StringUtil.getCharacterSize(charAfterCursor.toString());
            mUndoTracker.trackForwardDelete(inputConnection, characterSize);
            inputConnection.deleteSurroundingText(0, characterSize);
        }
    }

    private void deleteLastWord() {
        InputConnection inputConnection = getCurrentInputConnection();
        if (inputConnection == null) return;

        // CursorUtil fills the composer with the last word's range. When one is found, that region
        // is replaced with empty text and recorded as a backspace.
        boolean validComposingText
                = CursorUtil.getLastWordPosition(inputConnection, mCurrDictionary, mTextComposer);

        if (validComposingText) {
            inputConnection.setComposingRegion(mTextComposer.getTextStart(),
                    mTextComposer.getTextEnd());
            inputConnection.setComposingText("", 1);
            mTextComposer.setEmpty(0);
            mUndoTracker.trackBackspacing(inputConnection, false);
        }
    }

    private void handleNumberRowVisibilityChange(boolean forEnable) {
        // The layout flag is cleared because the view is rebuilt right here.
        KeyMaster.setShowNumberRow(forEnable);
        KeyMaster.setPrefUpdateFlag("KbLayoutChange", false);
        setInputView(onCreateInputView());
    }



    private void handleCursorMovement(int offset) {
        InputConnection inputConnection = getCurrentInputConnection();
        if (inputConnection == null) return;

        // Ignored while text is selected. An end position of 0 is treated as unknown and refreshed
        // from the editor first. Example: cursor start 5 with offset -1 moves the cursor to 4.
        if ((!mTextComposer.isTextSelection())) {
            if(mTextComposer.getCursorEnd() == 0) {
                CursorUtil.getCursorPosition(inputConnection, mTextComposer);
            }
            mUndoTracker.trackCursorMovement();
            int newCursorPos = mTextComposer.getCursorStart() + offset;
            inputConnection.setSelection(newCursorPos, newCursorPos);
        }
    }

    /**
     * Handle cursor update event from UI message queue. This is the place that we track, process
     * cursor events, then pass the info back to the main thread to update keyboard / emoji views.
     */

    private class CursorUpdaterThread extends HandlerThread {

        /**
         * Handler on this thread's looper, created in onLooperPrepared, which sendMessage uses.
         */
        private Handler myHandler;
        /**
         * Main-thread handler that receives the command queues built here.
         */
        private Handler uiHandler;

        public CursorUpdaterThread(String name, Handler handler) {
            super(name);
            uiHandler = handler;
        }

        public void sendMessage(Message message) {
            myHandler.sendMessage(message);
        }

        @Override
        protected void onLooperPrepared() {
            myHandler = new Handler(getLooper()) {
                @Override
                public void handleMessage(Message message) {
                    // Typing on the main thread changes the same composer, counter and flag, so
                    // both sides hold the service's lock.
                    synchronized (SoftKeyboard.this) {
                        SoftKeyboardHelper.CursorPos cursorPos = (SoftKeyboardHelper.CursorPos) message.obj;
                        boolean isTextSelected = cursorPos.isTextSelected();
                        // Pending what = 1 messages mean newer cursor positions are queued, so
                        // this one is skipped and only the latest is acted on.
                        boolean multipleEvents = hasMessages(1);
                        boolean cursorNotMoved = cursorPos.noCursorMovement(mTextComposer);
                        final InputConnection ic = getCurrentInputConnection();

                        Message msg = new Message();
                        Queue<SoftKeyboardHelper.UiMessage> msgQueue = new LinkedList<>();

                        // Undo tracking sees only settled moves that actually changed position.
                        if (!multipleEvents && !cursorNotMoved) mUndoTracker.cursorUpdate(cursorPos);

                        // UI work runs only for a settled move with at most the threshold count of
                        // backspaces, outside password and numeric fields, and with an editor
                        // connection.
                        if (!multipleEvents && !cursorNotMoved &&
                                (mBackspaceCount <= FAST_BACKSPACE_THRESHOLD && !mIsPasswordField
                                        && !mIsNumPadClassType && ic != null)) {

                            // Exactly at the threshold fast deletion has just begun, so the
                            // composer is reset at the new cursor end and the candidates are
                            // cleared.
                            if (mBackspaceCount == FAST_BACKSPACE_THRESHOLD) {
                                mTextComposer.setEmpty(cursorPos.getNewSelEnd());
                                mCurrDictionary.reset();
                                msgQueue.add(new SoftKeyboardHelper.UiMessage(
                                        SoftKeyboardHelper.UiCommand.CLEAR_CANDIDATE_VIEW_AND_FINISH));
                            } else if (isTextSelected) {
                                // A selection is loaded into the composer, caps follow the
                                // selected text's case, and the editor icons are shown.
                                CursorUtil.getSelectedText(ic, mTextComposer,
                                        cursorPos.getNewSelStart(), cursorPos.getNewSelEnd());
                                LatinKeyboardView.CapsState capsState = mTextComposer.getTextCapState();
                                mCurrDictionary.reset();
                                msgQueue.add(new SoftKeyboardHelper.UiMessage(
                                        SoftKeyboardHelper.UiCommand.AUTO_CAPITALIZATION, capsState));
                                msgQueue.add(new SoftKeyboardHelper.UiMessage(
                                        SoftKeyboardHelper.UiCommand.COPY_CUT_ICON_VISIBILITY, View.VISIBLE));
                            } else if (mSuggestionPicked) {
                                // After a picked suggestion, one pending prediction is served and
                                // caps is set from the text at the cursor; the word at the cursor
                                // isn't re-read.
                                mSuggestionPicked = false;
                                if (mShowNextWordPrediction > 0) {
                                    msgQueue.add(new SoftKeyboardHelper.UiMessage(
                                            SoftKeyboardHelper.UiCommand.NEXT_WORD_PREDICTION ) );
                                    mShowNextWordPrediction--;
                                    LatinKeyboardView.CapsState newCapsState =
                                            CursorUtil.getCapsStateAtCursor(
                                                    ic, mCurrDictionary.mLocaleStr);
                                    msgQueue.add(new SoftKeyboardHelper.UiMessage(
                                            SoftKeyboardHelper.UiCommand.AUTO_CAPITALIZATION,
                                            newCapsState));
                                }
                            } else {
                                // Otherwise the word around the cursor is re-read, with
                                // cursorTravel telling CursorUtil whether the cursor moved by one.
                                // A found word becomes the composing region and suggestions
                                // refresh; no word clears the candidates and may serve a pending
                                // prediction. Caps is recomputed and the editor icons hidden
                                // either way.
                                boolean cursorTravel
                                        = cursorPos.didCursorMoveBy(1);
                                if (CursorUtil.getComposingText(ic, mCurrDictionary, mTextComposer,
                                        cursorPos.getNewSelEnd(), cursorTravel)) {
                                    CursorUtil.setComposingRegion(ic, mTextComposer);
                                    msgQueue.add(new SoftKeyboardHelper.UiMessage(
                                            SoftKeyboardHelper.UiCommand.UPDATE_SUGGESTION));
                                } else {
                                    msgQueue.add(new SoftKeyboardHelper.UiMessage(
                                            SoftKeyboardHelper.UiCommand.CLEAR_CANDIDATE_VIEW_AND_FINISH));
                                    if (mShowNextWordPrediction > 0) {
                                        msgQueue.add(new SoftKeyboardHelper.UiMessage(
                                                SoftKeyboardHelper.UiCommand.NEXT_WORD_PREDICTION ) );
                                        --mShowNextWordPrediction;
                                    }
                                }
                                LatinKeyboardView.CapsState capsState = CursorUtil.getCapsStateAtCursor(
                                        ic, mCurrDictionary.mLocaleStr);
                                msgQueue.add(new SoftKeyboardHelper.UiMessage(
                                        SoftKeyboardHelper.UiCommand.AUTO_CAPITALIZATION, capsState));
                                msgQueue.add(new SoftKeyboardHelper.UiMessage(
                                        SoftKeyboardHelper.UiCommand.COPY_CUT_ICON_VISIBILITY, View.GONE));
                            }

                            msg.obj = msgQueue;
                            msg.setTarget(uiHandler);
                            msg.sendToTarget();
                        } else if (mBackspaceCount > FAST_BACKSPACE_THRESHOLD) {
                            mTextComposer.setEmpty(cursorPos.getNewSelEnd());
                        }
                    }
                }
            };
        }
    }
}
