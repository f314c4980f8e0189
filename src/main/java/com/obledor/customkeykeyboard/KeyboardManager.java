/*
 * Builds and owns the keyboard's input area: a framework view whose frame layout shows one
 * keyboard view at a time, and a candidate bar with suggestion, icon, editor and extension parts.
 * Main inputs (one Latin keyboard per language index, plus handwriting) are kept in a circular
 * list and cycled, while the secondary and emoji views are single alternates sized from the main
 * input's height. mCurrentUserInput records what is shown, and most public methods branch on its
 * type, so a switch method must have set it first. Suggestions flow through a SuggestionsManager
 * bound to the bar found at construction. After reset, the create methods rebuild the inputs into
 * the same views.
 */
package com.obledor.customkeykeyboard;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.google.android.voiceime.VoiceRecognitionTrigger;
import com.obledor.customkeykeyboard.dictionaryinterface.DictionaryInterface;
import com.obledor.customkeykeyboard.keyboard.LatinKeyboard;
import com.obledor.customkeykeyboard.keyboard.LatinKeyboardView;
import com.obledor.customkeykeyboard.keyboard.LatinKeyboardView.CapsState;
import com.obledor.customkeykeyboard.keyboard.MiKey;
import com.obledor.customkeykeyboard.manager.KeyMaster;
import com.obledor.customkeykeyboard.manager.SuggestionsManager;
import com.obledor.customkeykeyboard.manager.ThemeManager;
import com.obledor.customkeykeyboard.util.CircularList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class KeyboardManager {

    /**
     * Kinds of input a UserInput can hold; the manager's routing checks this type rather than the
     * view's class.
     */
    private enum UserInputType {
        LATIN_KEYBOARD,
        SECONDARY_KEYBOARD,
        EMOJI_KEYBOARD,
        HANDWRITING
    }

    /**
     * Pairs a keyboard view with the data it was built from. Only Latin inputs carry a keyboard,
     * back keys and a language index; the view-only constructor leaves them null and sets the
     * index to -1.
     */
    private class UserInput {
        UserInputType mType;
        LatinKeyboard mKeyboard;
        ArrayList<ArrayList<MiKey>> mBackKeys;
        View          mView;
        int           mIndex;

        public UserInput(LatinKeyboard keyboard,
                         ArrayList<ArrayList<MiKey>> backKeys,
                         View view, int index) {
            mKeyboard = keyboard;
            mBackKeys = backKeys;
            mView     = view;
            mIndex    = index;
            // Every input starts as Latin; the view-only constructor overwrites the type after
            // delegating here.
            mType     = UserInputType.LATIN_KEYBOARD;
        }

        public UserInput(View view, UserInputType type) {
            this(null, null, view, -1);
            mType = type;
        }

        /**
         * Gives null rather than failing for any non-Latin view, so callers can pass the result on
         * without checking the type first.
         */
        public LatinKeyboardView getLatinKeyboardView() {
            if (mView instanceof LatinKeyboardView) {
                return (LatinKeyboardView)mView;
            } else {
                return null;
            }
        }

        /**
         * Only Latin and handwriting views report a height; any other view gives 0, which
         * switchToSecondaryKeyboard, toggleMenuWindow and the others take as a reason to do
         * nothing.
         */
        public int getKeyboardHeight() {
            if (mView instanceof LatinKeyboardView) {
                return ((LatinKeyboardView)mView).getKeyboardHeight();
            } else if (mView instanceof HandwritingKeyboardView) {
                return ((HandwritingKeyboardView)mView).getKeyboardHeight();
            }
            return 0;
        }

        /**
         * Only Latin views report a width; a handwriting main input gives 0, so
         * switchToEmojiKeyboard does nothing while handwriting is the main input.
         */
        public int getKeyboardWidth() {
            if (mView instanceof LatinKeyboardView) {
                return ((LatinKeyboardView)mView).getKeyboardWidth();
            }
            return 0;
        }
    }

    private final SoftKeyboard   mContext;
    /**
     * Ring of main inputs in creation order, walked with getNext by the rotate, lookup and
     * icon-update methods.
     */
    private CircularList<UserInput> mMainInputs = new CircularList<UserInput>();
    /**
     * The main input last created, selected or rotated to; the secondary, emoji, menu and popup
     * sizing all read its height.
     */
    private UserInput            mMainUserInput;
    private UserInput            mEmojiUserInput;
    private UserInput            mSecUserInput;
    /**
     * The input now shown in the frame layout; it stays null until a switch method runs.
     */
    private UserInput            mCurrentUserInput;
    private final ViewGroup      mKeyboardFrameworkView;
    private final FrameLayout    mKeyboardFrameLayout;
    private SuggestionBar        mSuggestionBar;
    private SuggestionsManager   mSuggestionsManager;

    private final ViewGroup      mCandidateView;

    private ViewGroup            mCandidateViewIconsContainer;
    private ViewGroup            mCandidateViewEditorContainer;
    private ViewGroup            mCandidateViewExtensionContainer;

    private WhatsNewWindow       mWhatsNewPopup;
    private final MenuIconWindow mMenuIconWindow;

    private ImageButton          mExtensionIcon;
    private ImageButton          mUndoIcon;
    private ImageButton          mRedoIcon;

    /**
     * The framework layout is inflated without a parent, so the caller must attach getInputView
     * itself; the candidate bar is wired now, while keyboards are added later by the create
     * methods.
     */
    public KeyboardManager(SoftKeyboard context, View.OnClickListener candidateViewListener,
            boolean encrypted) {
        mContext               = context;

        mKeyboardFrameworkView = (ViewGroup) mContext.getLayoutInflater().inflate(
                R.layout.keyboard_framework_layout, null);
        mKeyboardFrameLayout   = mKeyboardFrameworkView.findViewById(R.id.keyboard_frame_layout);
        mCandidateView         = mKeyboardFrameworkView.findViewById(R.id.candidate_view);

        // encrypted is only handed on to the menu window.
        mMenuIconWindow = new MenuIconWindow(mContext, encrypted);

        initCandidatesView(candidateViewListener);
    }

    /**
     * Builds the Latin keyboard for one language index and makes it the main input; nothing is
     * shown until a switch method runs.
     */
    public void createLatinKeyboard(int index, boolean isBrowserUri,
            boolean isEmailInput, boolean isPasswordField,
            VoiceRecognitionTrigger voiceRecognitionTrigger) {
        LatinKeyboard keyboard = new LatinKeyboard(mContext, index, isBrowserUri,
                isEmailInput, isPasswordField);
        ArrayList<ArrayList<MiKey>> backKeys = LanguageManager.getBackKeysFromLocale(mContext, index);

        LatinKeyboardView latinKeyboardView = (LatinKeyboardView) mContext.getLayoutInflater().inflate(
                R.layout.main_keyboard_layout, null);
        // The view starts with caps off; rotateToNextMainKeyboard later applies the previous caps
        // state over this.
        latinKeyboardView.init(mContext, voiceRecognitionTrigger)
            .setTheKeyboard(keyboard, KeyMaster.getKeyboardLayout(KeyMaster.getLocaleString(index)))
            .setBackKeys(backKeys)
            .setCapsState(CapsState.CAPS_OFF);

        // Language icons are set only once a main input exists. For example, creating index 0 sets
        // no icon, then creating index 1 gives icons to both view 0 and view 1; if the previous
        // main input is handwriting, only the new view gets one.
        if(mMainUserInput != null) {
            LatinKeyboardView prevLatinKeyboardView = mMainUserInput.getLatinKeyboardView();
            if(prevLatinKeyboardView != null) {
                String iconName = LanguageManager.getLanguageIconName(mMainUserInput.mIndex);
                prevLatinKeyboardView.setLanguage(iconName);
            }
            String iconName = LanguageManager.getLanguageIconName(index);
            latinKeyboardView.setLanguage(iconName);
        }

        // The new input becomes the latest main input and joins the ring.
        mMainUserInput = new UserInput(keyboard, backKeys, latinKeyboardView, index);
        mMainInputs.add(mMainUserInput);
    }

    public void createSecondaryKeyboard() {
        SecondaryKeyboardView secKeyboardView = (SecondaryKeyboardView) mContext.getLayoutInflater().inflate(
                R.layout.sec_keyboard_layout, null);
        // The secondary view is linked to the main Latin view; if the main input is handwriting or
        // absent, it receives null.
        secKeyboardView.init(mContext, getLatinKeyboardView());

        mSecUserInput = new UserInput(secKeyboardView, UserInputType.SECONDARY_KEYBOARD);
    }

    public void createEmojiKeyboard() {
        EmojiKeyboardView emojiKeyboardView = (EmojiKeyboardView) mContext.getLayoutInflater().inflate(
                R.layout.emoji_keyboard_layout, null);
        // Like the secondary view, the emoji view is linked to whatever getLatinKeyboardView
        // returns at this moment.
        emojiKeyboardView.init(mContext, getLatinKeyboardView());

        mEmojiUserInput = new UserInput(emojiKeyboardView, UserInputType.EMOJI_KEYBOARD);
    }

    public void createHandwritingKeyboard() {
        HandwritingKeyboardView handwritingKeyboardView = (HandwritingKeyboardView)mContext.getLayoutInflater().inflate(
                R.layout.handwriting_layout, null);
        handwritingKeyboardView.init(getLatinKeyboardView());

        // A handwriting input has index -1 and becomes mMainUserInput, so views created after it
        // get null from getLatinKeyboardView.
        mMainUserInput = new UserInput(handwritingKeyboardView, UserInputType.HANDWRITING);
        mMainInputs.add(mMainUserInput);
    }

    /**
     * Drops every input, replaces the ring and empties the frame. The framework and candidate
     * views are kept, so the create methods can rebuild into them.
     */
    public void reset() {
        mEmojiUserInput   = null;
        mSecUserInput     = null;
        mMainUserInput    = null;
        mCurrentUserInput = null;
        mMainInputs       = new CircularList<UserInput>();
        if(mWhatsNewPopup != null) {
            mWhatsNewPopup.closePopupWindow();
        }
        // mMenuIconWindow is final and is reused after release. The what's-new popup is closed,
        // but its reference is kept.
        mMenuIconWindow.release();

        mKeyboardFrameLayout.removeAllViews();
    }

    public ViewGroup getInputView() {
        return mKeyboardFrameworkView;
    }

    public boolean isCurrentLatinOrSecKeyboard() {
        return mCurrentUserInput != null &&
                (mCurrentUserInput.mType == UserInputType.LATIN_KEYBOARD ||
                 mCurrentUserInput.mType == UserInputType.SECONDARY_KEYBOARD);
    }

    public boolean isHandwritingKeyboard() {
        return mCurrentUserInput != null &&
                mCurrentUserInput.mType == UserInputType.HANDWRITING;
    }

    /**
     * Shows the main input; with none, only the candidate bar is reset. In both cases suggestions
     * are cleared, the extension collapses, and the icon row is shown unless emoji is current.
     */
    public void switchToMainKeyboard() {
        if (mMainUserInput != null) {
            mCurrentUserInput = mMainUserInput;

            // An Android view can have only one parent, so the frame is emptied before re-adding,
            // even when the same view is already shown.
            mKeyboardFrameLayout.removeAllViews();
            mKeyboardFrameLayout.addView(mMainUserInput.mView);

            // Returning to handwriting this way always closes its punctuation view.
            if (mCurrentUserInput.mType == UserInputType.HANDWRITING) {
                HandwritingKeyboardView handwritingKeyboardView = (HandwritingKeyboardView)
                        mCurrentUserInput.mView;
                handwritingKeyboardView.closePunctuationView();
            }
        }
        mSuggestionsManager.clearSuggestions();

        hideCandidateExtension();

        setCandidateViewIconsVisibility(true);
    }

    /**
     * Walks the ring once, looking for the input with this language index; if none matches,
     * nothing changes.
     */
    public void switchToMainKeyboard(int nthKeyboard) {
        for (int i = 0; i < mMainInputs.size(); ++i) {
            UserInput input = mMainInputs.getNext();

            if (input.mIndex == nthKeyboard) {
                mMainUserInput    = input;
                mCurrentUserInput = input;
                switchToMainKeyboard();
                return;
            }
        }
    }

    /**
     * Caps state and height are read from the outgoing input before the ring advances. The caps
     * state is then applied to a next Latin view, and the height sizes a next handwriting view.
     * The returned index is -1 when the next input is handwriting.
     */
    public int rotateToNextMainKeyboard() { //returns index of new language
        final LatinKeyboardView.CapsState capsState = getCapsState();
        final int height = mMainUserInput.getKeyboardHeight();
        mMainUserInput = mMainInputs.getNext();
        mCurrentUserInput = mMainUserInput;

        if(mCurrentUserInput.mType == UserInputType.LATIN_KEYBOARD) {
            switchToMainKeyboard();
            // If the outgoing current input was not Latin, the captured state is CAPS_SAME.
            setCapsState(capsState);
        } else {
            // A captured height of 0 makes switchToHandwritingKeyboard skip the swap.
            switchToHandwritingKeyboard(mCurrentUserInput, height);
        }
        return mMainUserInput.mIndex;
    }

    /**
     * A main input must exist, because its height is read first. The secondary view is sized to
     * that height, and numericOnly switches it to numbers. With no secondary view or a height of
     * 0, nothing changes.
     */
    public void switchToSecondaryKeyboard(boolean numericOnly) {
        final int keyboardHeight = mMainUserInput.getKeyboardHeight();
        if (mSecUserInput != null && keyboardHeight > 0) {
            SecondaryKeyboardView secondaryKeyboardView =
                    (SecondaryKeyboardView) mSecUserInput.mView;

            secondaryKeyboardView.setKeyboardHeight(keyboardHeight);
            if (numericOnly) {
                secondaryKeyboardView.setNumericKeyboard();
            }

            mCurrentUserInput = mSecUserInput;

            mKeyboardFrameLayout.removeAllViews();
            mKeyboardFrameLayout.addView(mCurrentUserInput.mView);
        }
    }

    /**
     * Needs a positive height and width from the main input. For example, a handwriting main gives
     * width 0, so the call is ignored. When it proceeds, the icon row is hidden and the emoji
     * strings become sticky suggestions.
     */
    public void switchToEmojiKeyboard(final List<String> emojiStrings) {
        final int keyboardHeight = mMainUserInput.getKeyboardHeight();
        final int keyboardWidth  = mMainUserInput.getKeyboardWidth();
        if (mEmojiUserInput != null && keyboardHeight > 0 && keyboardWidth > 0) {
            EmojiKeyboardView emojiKeyboardView =
                    (EmojiKeyboardView) mEmojiUserInput.mView;

            emojiKeyboardView.setKeyboardHeight(keyboardHeight);
            emojiKeyboardView.setKeyboardWidth(keyboardWidth);

            setCandidateViewIconsVisibility(false);
            mSuggestionsManager.showStickySuggestions(emojiStrings);

            mCurrentUserInput = mEmojiUserInput;

            mKeyboardFrameLayout.removeAllViews();
            mKeyboardFrameLayout.addView(mCurrentUserInput.mView);
        }
    }

    /**
     * Makes ui both the current and the main input. The language model is checked on every switch
     * here, and the bar shows the view's default suggestions with the icon row visible.
     */
    private void switchToHandwritingKeyboard(UserInput ui, int keyboardHeight) {
        if (ui != null && keyboardHeight > 0) {
            HandwritingKeyboardView handwritingKeyboardView =
                    (HandwritingKeyboardView) ui.mView;

            handwritingKeyboardView.setKeyboardHeight(keyboardHeight);
            handwritingKeyboardView.checkLanguageModel();

            hideCandidateExtension();

            setCandidateViewIconsVisibility(true);

            mSuggestionsManager.showStickySuggestions(handwritingKeyboardView.getDefaultSuggestions());

            mCurrentUserInput = ui;
            mMainUserInput    = ui;

            mKeyboardFrameLayout.removeAllViews();
            mKeyboardFrameLayout.addView(mCurrentUserInput.mView);
        }
    }

    /**
     * Hands the main Latin view to the alternate keyboards; gives null when the main input is
     * missing or is handwriting.
     */
    private LatinKeyboardView getLatinKeyboardView() {
        if (mMainUserInput != null) {
            return mMainUserInput.getLatinKeyboardView();
        }

        return null;
    }

    /**
     * Acts only while handwriting is shown; other inputs are left as they are.
     */
    public void resetHandwritingKeyboard() {
        if (mCurrentUserInput.mType == UserInputType.HANDWRITING) {
            HandwritingKeyboardView handwritingKeyboardView = (HandwritingKeyboardView)
                    mCurrentUserInput.mView;
            handwritingKeyboardView.reset();
        }
    }

    /**
     * Type-based sticky suggestions appear only on a Latin keyboard, whereas the list overload
     * below shows its strings whatever the current input is.
     */
    public void showStickySuggestions(SuggestionsManager.StickySuggestionType stickySuggestionType) {
        if (mCurrentUserInput.mType == UserInputType.LATIN_KEYBOARD) {
            mSuggestionsManager.showStickySuggestions(stickySuggestionType);
        }
    }

    public void showStickySuggestions(List<String> strings) {
        mSuggestionsManager.showStickySuggestions(strings);
    }

    /**
     * Typed text is shown only when the suggestion bar exists and a Latin keyboard is current.
     */
    public void showUserTypedText(DictionaryInterface personalization, String text) {
        if (mSuggestionBar != null) {
            if (mCurrentUserInput.mType == UserInputType.LATIN_KEYBOARD) {
                mSuggestionsManager.showUserTypedText(personalization, text);
            }
        }
    }

    /**
     * Chooses the list the bar shows for handwriting. changedToDefault, or an empty recognition
     * result, gives the default list with the icon row shown. Otherwise the recognised words
     * replace the icon row and are shown with auto-correct; for example, getSuggestions giving
     * ["cat","cot"] hides the icons and passes both to showStickySuggestionsWithAutoCorrect.
     */
    public void showHandwritingSuggestions(boolean changedToDefault) {
        if (mCurrentUserInput.mType == UserInputType.HANDWRITING) {
            HandwritingKeyboardView handwritingKeyboardView = (HandwritingKeyboardView) mCurrentUserInput.mView;

            List<String> suggestions;

            boolean showAutocorrect = false;

            if(changedToDefault) {
                suggestions = handwritingKeyboardView.getDefaultSuggestions();

                setCandidateViewIconsVisibility(true);
                showAutocorrect = false;
            } else {
                suggestions = handwritingKeyboardView.getSuggestions();
                if (!suggestions.isEmpty()) {
                    setCandidateViewIconsVisibility(false);
                    showAutocorrect = true;
                } else {
                    suggestions = handwritingKeyboardView.getDefaultSuggestions();

                    setCandidateViewIconsVisibility(true);
                    showAutocorrect = false;
                }
            }


            if(showAutocorrect) {
                mSuggestionsManager.showStickySuggestionsWithAutoCorrect(suggestions);
            } else {
                mSuggestionsManager.showStickySuggestions(suggestions);
            }

        }
    }

    /**
     * Emoji and handwriting are excluded, so the sticky lists shown for them are not replaced by
     * dictionary lookups. When showNoSentenceSuggestions is true the bar is cleared; otherwise the
     * composer's current word is looked up.
     */
    public void getSuggestions(DictionaryInterface personalization, TextComposer textComposer,
            boolean showNoSentenceSuggestions, boolean showUserTyped, boolean isSwipeTyping) {
        if (mSuggestionBar != null) {
            if (mCurrentUserInput.mType != UserInputType.EMOJI_KEYBOARD &&
               mCurrentUserInput.mType != UserInputType.HANDWRITING ) {
                if (showNoSentenceSuggestions) {
                    mSuggestionsManager.clearSuggestions();
                } else {
                    String inputWord = textComposer.get();
                    mSuggestionsManager.getSuggestions(personalization, inputWord, showUserTyped, isSwipeTyping);
                }
            }
        }
    }

    public String getAutoCorrectWord() {
        return mSuggestionsManager.getAutoCorrectWord();
    }

    /**
     * Next-word prediction runs only while a Latin keyboard is current and the bar exists.
     */
    public void getNextPredictiveWord(DictionaryInterface personalization) {
        if (mSuggestionBar != null) {
            if (mCurrentUserInput.mType == UserInputType.LATIN_KEYBOARD) {
                mSuggestionsManager.getNextPredictiveWord(personalization);
            }
        }
    }

    /**
     * Sticky lists for emoji and handwriting are kept. clearOnlyManager set to true also collapses
     * the editor, the extension and the menu. The request to show the icon row is ignored while
     * emoji is current.
     */
    public void clearCandidates(boolean clearOnlyManager) {
        if (mSuggestionBar != null) {
            if (mCurrentUserInput.mType != UserInputType.EMOJI_KEYBOARD &&
                    mCurrentUserInput.mType != UserInputType.HANDWRITING) {
                mSuggestionsManager.clearSuggestions();
            }
        }
        if(clearOnlyManager) {
            hideCandidateExtension();
        }

        setCandidateViewIconsVisibility(true);
    }

    /**
     * Showing the icon row is skipped while the emoji keyboard is current; hiding it always
     * applies.
     */
    public void setCandidateViewIconsVisibility(boolean state) {
        if (state) {
            if (mCurrentUserInput.mType != UserInputType.EMOJI_KEYBOARD) {
                mCandidateViewIconsContainer.setVisibility(View.VISIBLE);
            }
        } else {
            mCandidateViewIconsContainer.setVisibility(View.GONE);
        }
    }

    public void setCandidateViewEditorVisibility(boolean state) {
        mCandidateViewEditorContainer.setVisibility((state)?View.VISIBLE:View.GONE);
    }

    /**
     * The flag is inverted: true hides both undo and redo, and false shows them.
     */
    public void setUndoIconVisibility(boolean state) {
        mUndoIcon.setVisibility((!state)?View.VISIBLE:View.GONE);
        mRedoIcon.setVisibility((!state)?View.VISIBLE:View.GONE);
    }

    /**
     * Collapses the bar back to its icon row: the editor and extension are hidden, the menu popup
     * is closed, and the extension icon is deselected.
     */
    private void hideCandidateExtension() {
        mCandidateViewEditorContainer.setVisibility(View.GONE);
        mCandidateViewExtensionContainer.setVisibility(View.GONE);
        mMenuIconWindow.close();
        mExtensionIcon.setSelected(false);
    }

    /**
     * Opening the extension hides the editor container, and closing it also closes the menu, so at
     * most one of the two containers is visible after this call.
     */
    public void toggleCandidateIcons() {
        if (mCandidateViewExtensionContainer.getVisibility() == View.VISIBLE) {
            mCandidateViewExtensionContainer.setVisibility(View.GONE);
            mExtensionIcon.setSelected(false);
            mMenuIconWindow.close();
        } else {
            mCandidateViewEditorContainer.setVisibility(View.GONE);
            mCandidateViewExtensionContainer.setVisibility(View.VISIBLE);
            mExtensionIcon.setSelected(true);
        }
    }

    /**
     * The menu popup is anchored to the candidate view and sized from the main input's height; at
     * height 0 the toggle is ignored.
     */
    public void toggleMenuWindow() {
        int keyboardHeight = mMainUserInput.getKeyboardHeight();
        if(keyboardHeight > 0) {
            mMenuIconWindow.toggleMenuWindow(mCandidateView, keyboardHeight);
        }
    }

    public void releaseMenuIconWindow() {
        mMenuIconWindow.release();
    }

    /**
     * A new window is built on each call with the main input's height and replaces the stored
     * reference; willShow is passed on unchanged.
     */
    public void showWhatsNewWindow(boolean willShow) {
        int keyboardHeight = mMainUserInput.getKeyboardHeight();
        if(keyboardHeight > 0) {
            mWhatsNewPopup = new WhatsNewWindow(keyboardHeight);
            mWhatsNewPopup.showPopupWindow(mCandidateView, willShow);
        }
    }

    public void closeWhatsNewWindow() {
        if(mWhatsNewPopup != null) {
            mWhatsNewPopup.closePopupWindow();
        }
    }

    /**
     * Reads the Latin view's mCapsLock field directly; any other input reports CAPS_SAME.
     */
    public CapsState getCapsState() {
        if (mCurrentUserInput.mType == UserInputType.LATIN_KEYBOARD) {
            LatinKeyboardView latinKeyboardView = (LatinKeyboardView) mCurrentUserInput.mView;
            return latinKeyboardView.mCapsLock;
        }
        return CapsState.CAPS_SAME;
    }

    /**
     * Ignored unless a Latin keyboard is current.
     */
    public void setCapsState(CapsState state) {
        if (mCurrentUserInput.mType == UserInputType.LATIN_KEYBOARD) {
            LatinKeyboardView latinKeyboardView = (LatinKeyboardView) mCurrentUserInput.mView;
            latinKeyboardView.setCapsState(state);
        }
    }

    /**
     * Any non-Latin input reports false.
     */
    public boolean isShifted() {
        if (mCurrentUserInput.mType == UserInputType.LATIN_KEYBOARD) {
            LatinKeyboardView latinKeyboardView = (LatinKeyboardView) mCurrentUserInput.mView;
            return latinKeyboardView.isShifted();
        }

        return false;
    }

    /**
     * Shift cycling applies only to a Latin keyboard; other inputs ignore it.
     */
    public void cycleShiftState() {
        if (mCurrentUserInput.mType == UserInputType.LATIN_KEYBOARD) {
            LatinKeyboardView latinKeyboardView = (LatinKeyboardView) mCurrentUserInput.mView;
            latinKeyboardView.cycleShiftState();
        }
    }

    /**
     * The call is gated on a Latin keyboard being current, but it updates every Latin input in the
     * ring, shown or not. Handwriting entries are skipped.
     */
    public void updateKeyboardIcons(int language) {
        if (mCurrentUserInput.mType == UserInputType.LATIN_KEYBOARD) {
            //update keyboards layout
            for(int i = 0; i < mMainInputs.size(); ++i) {
                UserInput input = mMainInputs.getNext();
                if(input.mType == UserInputType.LATIN_KEYBOARD) {
                    LatinKeyboardView latinKeyboardView = (LatinKeyboardView) input.mView;
                    input.mKeyboard.switchKeyboardIcons(language, latinKeyboardView);
                }
            }
        }
    }

    /**
     * Key preview applies only to a Latin view.
     */
    public void setPreviewEnabled(boolean state) {
        if (mCurrentUserInput.mType == UserInputType.LATIN_KEYBOARD) {
            LatinKeyboardView latinKeyboardView = (LatinKeyboardView) mCurrentUserInput.mView;
            latinKeyboardView.setPreviewEnabled(state);
        }
    }

    /**
     * Returns null when the current input is not Latin, so callers must handle null.
     */
    public Map<Integer, List<MiKey>> getFrontToBackKeyMap() {
        if (mCurrentUserInput.mType == UserInputType.LATIN_KEYBOARD) {
            LatinKeyboardView latinKeyboardView = (LatinKeyboardView) mCurrentUserInput.mView;
            return latinKeyboardView.getFrontToBackKeyMap();
        }
        return null;
    }

    /**
     * Resets event state only on a Latin view.
     */
    public void resetKeyboardEvent() {
        if (mCurrentUserInput.mType == UserInputType.LATIN_KEYBOARD) {
            LatinKeyboardView latinKeyboardView = (LatinKeyboardView) mCurrentUserInput.mView;
            latinKeyboardView.resetKeyboardEvent();
        }
    }

    /**
     * Only a Latin view is told the keyboard is closing; other views get no call.
     */
    public void closing() {
        if (mCurrentUserInput.mType == UserInputType.LATIN_KEYBOARD) {
            LatinKeyboardView latinKeyboardView = (LatinKeyboardView) mCurrentUserInput.mView;
            latinKeyboardView.closing();
        }
    }

    /**
     * Finds the suggestion bar, binds a new SuggestionsManager to it, then caches the containers
     * and icons that the visibility methods use. The manager is created even when the bar is
     * hidden.
     */
    private void initCandidatesView(View.OnClickListener listener) {
        ThemeManager.get().setCandidateViewColor(mCandidateView);
        mSuggestionBar = mCandidateView.findViewById(R.id.suggestion_bar);
        mSuggestionsManager = new SuggestionsManager(mSuggestionBar);

        mCandidateViewIconsContainer = mCandidateView.findViewById(
                R.id.candidate_view_icons_container);
        mCandidateViewEditorContainer = mCandidateView.findViewById(
                R.id.editor_container);
        mCandidateViewExtensionContainer = mCandidateView.findViewById(
                R.id.extension_container);
        mExtensionIcon = mCandidateView.findViewById(
                R.id.extension_icon);
        mUndoIcon = mCandidateView.findViewById(
                R.id.undo_icon);
        mRedoIcon = mCandidateView.findViewById(
                R.id.redo_icon);

        // The show-bar setting is read once, here at construction.
        if (KeyMaster.getShowSuggestionBar()) {
            mCandidateView.setVisibility(View.VISIBLE);
        } else {
            mCandidateView.setVisibility(View.GONE);
        }

        // The click listener is attached last, after every icon has been found.
        setCandidateViewListener(mCandidateView, listener);
    }

    // Sets the listener on every ImageButton in the hierarchy, recursively
    private void setCandidateViewListener(ViewGroup v, View.OnClickListener listener) {
        for(int i = 0; i < v.getChildCount(); i++) {
            View child = v.getChildAt(i);
            if(child instanceof ViewGroup) {
                setCandidateViewListener((ViewGroup) child, listener);
            } else if(child instanceof ImageButton) {
                child.setOnClickListener(listener);
            }
        }
    }
}
