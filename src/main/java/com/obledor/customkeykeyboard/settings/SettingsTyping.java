/*
 * Screen for the keyboard's typing-assist settings: on creation it reads each stored option from
 * KeyMaster into its checkbox and the long-press SeekBar, and each later click writes the new
 * value back to KeyMaster. A single container click handler flips a checkbox and its stored flag
 * together, except for contact names, which first needs the contacts permission; the
 * PermissionManager's result callback then sets that checkbox and flag. Every dialog is kept in a
 * field so onPause can dismiss it. The two email dialogs share one layout of five text fields,
 * listed in mDialogResIds. A boolean resource picks free or paid mode, which locks or unlocks the
 * long-press and case-change options.
 */
package com.obledor.customkeykeyboard.settings;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.obledor.customkeykeyboard.R;
import com.obledor.customkeykeyboard.dictionary.AccountUtils;
import com.obledor.customkeykeyboard.manager.KeyMaster;
import com.obledor.customkeykeyboard.manager.PermissionManager;
import com.obledor.customkeykeyboard.util.CustomDialog;
import com.obledor.customkeykeyboard.util.DialogUtil;
import com.obledor.customkeykeyboard.util.DictionaryUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings activity for automatic typing assistances
 */

public class SettingsTyping extends AppCompatActivity {

    private static final String TAG = "SettingsTyping";

    /**
     * Holds the most recent upgrade, info, dictionary import or dictionary export dialog; onPause
     * dismisses it but keeps the reference, unlike the other dialog fields.
     */
    private CustomDialog mInfoDialog;
    /**
     * Dismissed and set to null in onPause, so the next button click builds a new dialog.
     */
    private CustomDialog mUserDictionaryDialog;
    private CustomDialog mEmailSettingsDialog;
    private AlertDialog mEmailProvidersDialog;
    private AlertDialog mEmailAddressesDialog;
    /**
     * Created in onCreate and used without a null check in onPause and
     * requestReadContactsPermission, so onCreate must run setupPermissionManager first.
     */
    private PermissionManager mPermissionManager;

    /**
     * Five EditText ids shared by the provider and address dialogs; list index i maps to the i-th
     * id, so at most five entries are shown or saved.
     */
    private final int[] mDialogResIds = new int[]{
            R.id.provider1, R.id.provider2, R.id.provider3, R.id.provider4, R.id.provider5
    };

    /**
     * Read once from a boolean resource in onCreate; gates the long-press delay and case-change
     * options.
     */
    private boolean mIsPaidVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before any findViewById call below, since every lookup searches this layout.
        setContentView(R.layout.settings_typing);

        // Configure ActionBar
        ActionBar actionBar = getSupportActionBar();
        // Enables the up arrow, whose press onOptionsItemSelected handles by finishing.
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);

        // Get current keyboard version (free or paid). Modify UI as necessary
        mIsPaidVersion = getResources().getBoolean(R.bool.paid_version);

        // Single permission manager for all permissions configured in this activity
        setupPermissionManager();

        // Turn off the contacts setting if the permission is no longer granted
        if (KeyMaster.getReadContacts() && !checkReadContactsPermission())
            KeyMaster.setReadContacts(false);

        // Set state of all Checkboxes
        setAllCheckBoxState();

        // Update and set LongPress control data and listener
        setLongPressValue();
        // Runs after setLongPressValue has written the label; the listener sets the SeekBar range
        // and starting position before it is attached, so those setup calls do not trigger a save.
        setLongPressControlListener();

        // Disable paid features in the free version
        if (mIsPaidVersion) {
            // Paid mode only: the container loses its click listener and background, so only the
            // SeekBar itself responds.
            ViewGroup mLongPressDelayContainer = findViewById(R.id.long_press_delay_container);
            // With no listener, onCheckBoxContainerClicked no longer gets clicks from this
            // container, so no upgrade prompt can appear in paid mode.
            mLongPressDelayContainer.setOnClickListener(null);
            mLongPressDelayContainer.setBackground(null);
        } else disablePaidFeatures();
    }

    @Override
    protected void onPause() {
        // Only dismissed; the reference stays so onSettingsInfoButtonClicked can still reach it.
        if (mInfoDialog != null) mInfoDialog.dismiss();
        // Dismissing before the activity leaves the foreground avoids leaking the dialog windows;
        // nulling makes the next click create fresh ones.
        if (mUserDictionaryDialog != null) {
            mUserDictionaryDialog.dismiss();
            mUserDictionaryDialog = null;
        }
        if (mEmailSettingsDialog != null) {
            mEmailSettingsDialog.dismiss();
            mEmailSettingsDialog = null;
        }
        if (mEmailProvidersDialog != null) {
            mEmailProvidersDialog.dismiss();
            mEmailProvidersDialog = null;
        }
        if (mEmailAddressesDialog != null) {
            mEmailAddressesDialog.dismiss();
            mEmailAddressesDialog = null;
        }

        // Dismiss permission dialogs
        mPermissionManager.dismiss();

        // Called last, after every dialog and the permission prompts are closed.
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // 'Up' button. Return to parent activity
        if (item.getItemId() == android.R.id.home) {
            // Finishing just returns to whatever screen is below in the back stack.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Dims paid Settings buttons and disables the long press delay control.
     */
    private void disablePaidFeatures() {

        // Change opacities for disabled items
        TextView mLongPressDelayTitle = findViewById(R.id.long_press_delay_title);
        // Locals with the m prefix; these are fresh view lookups, not fields.
        TextView mLongPressDelayValue = findViewById(R.id.long_press_delay_value);
        SeekBar mLongPressDelayControl = findViewById(R.id.long_press_delay_control);
        mLongPressDelayTitle.setAlpha(0.5f);
        mLongPressDelayValue.setAlpha(0.5f);
        // A disabled SeekBar cannot be dragged, so its listener never saves a delay in free mode;
        // the bar still shows the stored value.
        mLongPressDelayControl.setEnabled(false);

        // Dim Case Change Title and Summary
        TextView mCaseChangeTitle = findViewById(R.id.case_change);
        TextView mCaseChangeSummary = findViewById(R.id.case_change_summary);
        // Only the text color changes; whether the container still responds is decided in
        // onCheckBoxContainerClicked.
        mCaseChangeTitle.setTextColor(ContextCompat.getColor(this, R.color.settings_disabled_text_color));
        mCaseChangeSummary.setTextColor(ContextCompat.getColor(this, R.color.settings_disabled_text_color));

    }

    /**
     * Sets the LongPress delay control value to current saved setting.
     */
    private void setLongPressValue() {

        // Set long press delay data
        String delay = KeyMaster.getLongPressDelay() + " ms";
        // Shows the stored delay, for example "300 ms"; the SeekBar listener calls this again
        // after each save.
        TextView mLongPressDelayValue = findViewById(R.id.long_press_delay_value);
        mLongPressDelayValue.setText(delay);
    }

    /**
     * SeekBar listener to set long press delay value.
     */
    private void setLongPressControlListener() {

        // The system long-press timeout is the top of the allowed range. The bar works in 10 ms
        // steps from 100 ms: with a 500 ms timeout, max = (500 - 100) / 10 = 40, so delays run
        // from 100 to 500 ms.
        int tapTimeOut = ViewConfiguration.getLongPressTimeout();

        // Configure the SeekBar views (Maximum and initial presentation)
        SeekBar mLongPressDelayControl = findViewById(R.id.long_press_delay_control);
        mLongPressDelayControl.setMax((tapTimeOut - 100) / 10);
        // Maps the saved delay back to a step, for example 300 ms becomes (300 - 100) / 10 = 20.
        // Integer division drops partial steps, so 305 also becomes 20.
        mLongPressDelayControl.setProgress((KeyMaster.getLongPressDelay() - 100) / 10);

        mLongPressDelayControl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Starts at -1 so that a touch that never moves the thumb saves nothing; after any
            // change it holds the latest position.
            int progressChanged = -1;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only records the position; fromUser is ignored, and nothing is saved until the
                // finger lifts.
                progressChanged = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // NOT USED
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // Set long press delay. Update presentation
                if (progressChanged >= 0) {
                    // Inverse of the mapping above: step 25 gives 25 * 10 + 100 = 350 ms.
                    KeyMaster.setLongPressDelay(progressChanged * 10 + 100);
                    // Refreshes the label from the value just stored in KeyMaster.
                    setLongPressValue();
                }
            }
        });
    }

    /**
     * Updates visual state of all ripple option checkBoxes.
     */
    @SuppressLint("WrongViewCast")
    private void setAllCheckBoxState() {

        // Space after word
        if (KeyMaster.getAutoSpace()) {
            // Checkboxes are only ever set to checked here; a false setting leaves the box in
            // whatever state the layout gives it. A missing view is skipped.
            CheckBox mAutoSpace = findViewById(R.id.auto_space);
            if (mAutoSpace != null) mAutoSpace.setChecked(true);
        }

        // Start word with capital letter after a period
        if (KeyMaster.getAutoCapitalization()) {
            CheckBox mAutoCapitalization = findViewById(R.id.auto_capitalization);
            if (mAutoCapitalization != null) mAutoCapitalization.setChecked(true);
        }

        // Period and space after double space
        if (KeyMaster.getAutoPeriod()) {
            CheckBox mAutoPeriod = findViewById(R.id.auto_period);
            if (mAutoPeriod != null) mAutoPeriod.setChecked(true);
        }

        // Correct misspelled words when tapping space or punctuation
        if (KeyMaster.getAutoCorrection()) {
            CheckBox mAutoCorrection = findViewById(R.id.auto_correction);
            if (mAutoCorrection != null) mAutoCorrection.setChecked(true);
        }

        // Next word prediction
        if (KeyMaster.getNextWordPrediction()) {
            CheckBox mNextWordPrediction = findViewById(R.id.next_word_prediction);
            if (mNextWordPrediction != null) mNextWordPrediction.setChecked(true);
        }

        // Word Expansion
        if (KeyMaster.getWordExpansion()) {
            CheckBox mWordExpansion = findViewById(R.id.word_expansion);
            if (mWordExpansion != null) mWordExpansion.setChecked(true);
        }

        // Read contacts
        if (KeyMaster.getReadContacts()) {
            // onCreate has already cleared this setting if the contacts permission was lost, so a
            // checked box here means the permission is granted.
            CheckBox mReadContactNames = findViewById(R.id.read_contacts);
            if (mReadContactNames != null) mReadContactNames.setChecked(true);
        }

        // Show popup key preview
        if (KeyMaster.getShowPopupKey()) {
            CheckBox mShowKeyPreview = findViewById(R.id.pop_up_key);
            if (mShowKeyPreview != null) mShowKeyPreview.setChecked(true);
        }

        // Text 'undo' action
        if (KeyMaster.getUndoEnable()) {
            CheckBox mEnableUndo = findViewById(R.id.enable_undo);
            if (mEnableUndo != null) mEnableUndo.setChecked(true);
        }
    }

    /**
     * Universal click handler for all CheckboxContainers. Both checkbox and container views require
     * the same logic so lumping it into the common container click listener.
     *
     * @param view View representing the clicked item
     */
    @SuppressLint("WrongViewCast")
    public void onCheckBoxContainerClicked(View view) {

        // Each branch reads the box's current checked state and writes the opposite to both the
        // view and KeyMaster, so the two stay matched. If the checkbox cannot be found, nothing is
        // stored.
        int id = view.getId();

        // In free mode these containers open the upgrade dialog. In paid mode this branch does
        // nothing, and the long-press container has no listener at all.
        if (id == R.id.long_press_delay_container || id == R.id.case_change_container) {
            if (!mIsPaidVersion) {
                mInfoDialog = DialogUtil.createUpgradeToPaidVersionDialog(this);
                mInfoDialog.show();
            }

        } else if (id == R.id.auto_space_container) {
            // Same toggle pattern as every branch below: checked becomes unchecked and false,
            // unchecked becomes checked and true.
            CheckBox mAutoSpace = findViewById(R.id.auto_space);
            if (mAutoSpace != null) {
                if (mAutoSpace.isChecked()) {
                    mAutoSpace.setChecked(false);
                    KeyMaster.setAutoSpace(false);
                } else {
                    mAutoSpace.setChecked(true);
                    KeyMaster.setAutoSpace(true);
                }
            }

        } else if (id == R.id.auto_capitalization_container) {

            CheckBox mAutoCapitalize = findViewById(R.id.auto_capitalization);
            if (mAutoCapitalize != null) {
                if (mAutoCapitalize.isChecked()) {
                    mAutoCapitalize.setChecked(false);
                    KeyMaster.setAutoCapitalization(false);
                } else {
                    mAutoCapitalize.setChecked(true);
                    KeyMaster.setAutoCapitalization(true);
                }
            }
        } else if (id == R.id.auto_period_container) {

            CheckBox mAutoPeriod = findViewById(R.id.auto_period);
            if (mAutoPeriod != null) {
                if (mAutoPeriod.isChecked()) {
                    mAutoPeriod.setChecked(false);
                    KeyMaster.setAutoPeriod(false);
                } else {
                    mAutoPeriod.setChecked(true);
                    KeyMaster.setAutoPeriod(true);
                }
            }
        } else if (id == R.id.auto_correction_container) {

            CheckBox mAutoCorrect = findViewById(R.id.auto_correction);
            if (mAutoCorrect != null) {
                if (mAutoCorrect.isChecked()) {
                    mAutoCorrect.setChecked(false);
                    KeyMaster.setAutoCorrection(false);
                } else {
                    mAutoCorrect.setChecked(true);
                    KeyMaster.setAutoCorrection(true);
                }
            }

        } else if (id == R.id.next_word_prediction_container) {

            CheckBox mNextWordPrediction = findViewById(R.id.next_word_prediction);
            if (mNextWordPrediction != null) {
                if (mNextWordPrediction.isChecked()) {
                    mNextWordPrediction.setChecked(false);
                    KeyMaster.setNextWordPrediction(false);
                } else {
                    mNextWordPrediction.setChecked(true);
                    KeyMaster.setNextWordPrediction(true);
                }
            }

        } else if (id == R.id.word_expansion_container) {

            CheckBox mWordExpansion = findViewById(R.id.word_expansion);
            if (mWordExpansion != null) {
                if (mWordExpansion.isChecked()) {
                    mWordExpansion.setChecked(false);
                    KeyMaster.setWordExpansion(false);
                } else {
                    mWordExpansion.setChecked(true);
                    KeyMaster.setWordExpansion(true);
                }
            }
        } else if (id == R.id.read_contacts_container) {

            // Toggles only when the permission is already granted; otherwise the permission flow
            // runs, and its result callback sets the box and the flag.
            if (checkReadContactsPermission()) {
                CheckBox mReadContacts = findViewById(R.id.read_contacts);
                if (mReadContacts != null) {
                    if (mReadContacts.isChecked()) {
                        mReadContacts.setChecked(false);
                        KeyMaster.setReadContacts(false);
                    } else {
                        mReadContacts.setChecked(true);
                        KeyMaster.setReadContacts(true);
                    }
                }
            } else requestReadContactsPermission();
        } else if (id == R.id.pop_up_key_container) {

            CheckBox mShowKeyPreview = findViewById(R.id.pop_up_key);
            if (mShowKeyPreview != null) {
                if (mShowKeyPreview.isChecked()) {
                    mShowKeyPreview.setChecked(false);
                    KeyMaster.setShowPopupKey(false);
                } else {
                    mShowKeyPreview.setChecked(true);
                    KeyMaster.setShowPopupKey(true);
                }
            }

        } else if (id == R.id.enable_undo_container) {

            CheckBox mEnableUndo = findViewById(R.id.enable_undo);
            if (mEnableUndo != null) {
                if (mEnableUndo.isChecked()) {
                    mEnableUndo.setChecked(false);
                    KeyMaster.setUndoEnable(false);
                } else {
                    mEnableUndo.setChecked(true);
                    KeyMaster.setUndoEnable(true);
                }
            }
        }
    }

    /**
     * Opens a three-way dialog: add words through the system's user dictionary screen, import, or
     * export. The view parameter is not read.
     */
    public void onUserDictionaryButtonClick(View unusedView) {

        // Activity reference for use inside the listeners
        final AppCompatActivity activity = this;

        // Confirm: opens the platform user dictionary settings screen.
        View.OnClickListener confirmListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Launch Android user dictionary settings
                Intent intent = new Intent(Settings.ACTION_USER_DICTIONARY_SETTINGS);
                // Some devices have no activity for this action, so startActivity throws
                // ActivityNotFoundException; a short Toast is shown instead of a crash.
                try {
                    startActivity(intent);

                    // Display error Toast message to user
                } catch (ActivityNotFoundException e) {
                    String noDictionary = getResources().getString(R.string.settings_typing_user_dictionary_unavailable);
                    Toast.makeText(activity, noDictionary, Toast.LENGTH_SHORT).show();
                }
            }
        };

        // Deny: import. The activity's ActivityResultRegistry is passed so DictionaryUtil can
        // receive a result from another activity.
        View.OnClickListener denyListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The returned dialog is stored in mInfoDialog so that onPause dismisses it.
                mInfoDialog = DictionaryUtil.importUserDictionary(activity, activity.getActivityResultRegistry());
            }
        };

        View.OnClickListener thirdListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Third button: export, handled the same way as import.
                mInfoDialog = DictionaryUtil.exportUserDictionary(activity, activity.getActivityResultRegistry());
            }
        };

        // Create dialog for selection between adding to, importing or exporting the user dictionary
        mUserDictionaryDialog = new CustomDialog.Builder(this)
                .titleText(R.string.settings_typing_user_dictionary_title)
                .messageText(R.string.settings_typing_user_dictionary_dialog_summary)
                .confirmText(R.string.settings_typing_user_dictionary_add)
                .denyText(R.string.settings_typing_user_dictionary_import)
                .thirdText(R.string.settings_typing_user_dictionary_export)
                .confirmListener(confirmListener)
                .denyListener(denyListener)
                .thirdListener(thirdListener)
                .build();

        // Show dialog
        mUserDictionaryDialog.show();
    }

    //**********************************************************************************************
    // Email settings click listener
    //**********************************************************************************************
    public void onEmailSettingsClick(View view) {

        // Both buttons open the next dialog and then dismiss this one through the field, which
        // holds this dialog by the time a button can be tapped.
        View.OnClickListener confirmListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEmailProviderDialog();
                mEmailSettingsDialog.dismiss();
            }
        };

        View.OnClickListener denyListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEmailAddressesDialog();
                mEmailSettingsDialog.dismiss();
            }
        };

        // Create dialog for selection between email providers or email addresses
        mEmailSettingsDialog = new CustomDialog.Builder(this)
                .titleText(R.string.settings_typing_config_email_settings_title)
                .confirmText(R.string.settings_typing_config_email_providers_title)
                .denyText(R.string.settings_typing_config_email_addresses_title)
                .confirmListener(confirmListener)
                .denyListener(denyListener)
                .build();

        // Show dialog
        mEmailSettingsDialog.show();
    }

    //**********************************************************************************************
    // Universal handler for all info clicks
    //**********************************************************************************************
    @SuppressLint("NonConstantResourceId")
    public void onSettingsInfoButtonClicked(View view) {
        // titleId is never changed, so createInfoDialog always receives -1 as the title here.
        int id = view.getId();
        int titleId = -1;
        int summaryId = -1;

        // Only the summary string differs between buttons.
        if (id == R.id.user_dictionary_info_btn) {
            summaryId = R.string.settings_typing_personal_dictionary_info;

        } else if (id == R.id.word_expansion_info_btn) {
            summaryId = R.string.settings_typing_word_expansion_info;

        } else if (id == R.id.auto_space_info_btn) {
            summaryId = R.string.settings_typing_auto_space_info;

        } else if (id == R.id.auto_correction_info_btn) {
            summaryId = R.string.settings_typing_auto_correction_info;

        } else if (id == R.id.next_word_prediction_info_btn) {
            summaryId = R.string.settings_typing_next_word_prediction_info;

        } else if (id == R.id.read_contacts_info_btn) {
            summaryId = R.string.settings_typing_contact_names_info;

        } else if (id == R.id.case_change_info_btn) {
            summaryId = R.string.settings_typing_case_change_info;
        }

        // Create (for known buttons only) and show dialog
        if (summaryId != -1) mInfoDialog = DialogUtil.createInfoDialog(this, titleId, summaryId);
        // If no id matched, no dialog is built, and whatever mInfoDialog already held (if
        // anything) is shown again.
        if (mInfoDialog != null) mInfoDialog.show();
    }

    //**********************************************************************************************
    // Email provider methods
    //**********************************************************************************************
    private void showEmailProviderDialog() {
        // Inflated with no parent; the view becomes the dialog's content, so its fields are found
        // through parent rather than the activity.
        final View parent = LayoutInflater.from(this).inflate(R.layout.settings_email_providers_dialog, null);
        mEmailProvidersDialog = DialogUtil.createBasicDialog(this, parent);

        // Load saved data
        List<String> savedProviders = KeyMaster.loadEmailProviders();
        // Fills the first min(5, list size) fields from the stored providers.
        populateDialogEditText(parent, savedProviders);

        // UI Close button to close dialog
        View mCloseButton = parent.findViewById(R.id.close_icon);
        Button mSaveButton = parent.findViewById(R.id.save_button);
        Button mResetButton = parent.findViewById(R.id.reset_button);

        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the soft keyboard before dismissing, so it does not stay open over the
                // settings screen.
                SettingsUtil.hideKeyboard(view);
                mEmailProvidersDialog.dismiss();
            }
        });

        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty fields are skipped, so gaps close up: if fields 1 and 3 are filled, a list
                // of two is saved, and reopening shows them in fields 1 and 2.
                List<String> mDialogList = new ArrayList<>();

                // Collect each non-empty dialog entry
                for (int resId : mDialogResIds) {
                    EditText editText = parent.findViewById(resId);
                    if (editText != null && editText.getText().length() > 0) {
                        mDialogList.add(editText.getText().toString());
                    }
                }

                // Save data
                KeyMaster.saveEmailProviders(mDialogList);
                SettingsUtil.hideKeyboard(view);
                mEmailProvidersDialog.dismiss();
            }
        });

        mResetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stores an empty list and then reloads, so the dialog shows whatever
                // loadEmailProviders returns for an empty store without closing.
                KeyMaster.saveEmailProviders(new ArrayList<String>());
                List<String> mDialogList = KeyMaster.loadEmailProviders();
                populateDialogEditText(parent, mDialogList);
                SettingsUtil.hideKeyboard(view);
            }
        });


        mEmailProvidersDialog.show();

    }

    //**********************************************************************************************
    // Email address methods
    //**********************************************************************************************
    private void showEmailAddressesDialog() {
        // Reuses the providers layout and replaces the title below.
        final View parent = LayoutInflater.from(this).inflate(R.layout.settings_email_providers_dialog, null);
        mEmailAddressesDialog = DialogUtil.createBasicDialog(this, parent);

        // If no addresses are saved when dialog is displayed, show the user the device accounts
        List<String> savedAddresses = KeyMaster.loadEmailAddresses();
        // Device account addresses only fill the fields; they are stored only if the user taps
        // Save.
        if (savedAddresses.isEmpty())
            savedAddresses = AccountUtils.getDeviceAccountsEmailAddresses(this, false);
        populateDialogEditText(parent, savedAddresses);

        TextView title = parent.findViewById(R.id.title_text);
        title.setText(R.string.settings_typing_config_email_addresses_title);

        // UI items for exiting dialog
        View mCloseButton = parent.findViewById(R.id.close_icon);
        Button mSaveButton = parent.findViewById(R.id.save_button);
        // The layout's reset button is relabeled Cancel here and only closes the dialog without
        // saving.
        Button mCancelButton = parent.findViewById(R.id.reset_button);

        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingsUtil.hideKeyboard(view);
                mEmailAddressesDialog.dismiss();
            }
        });

        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same collection as the providers dialog: non-empty fields in order, with gaps
                // removed.
                List<String> mDialogList = new ArrayList<>();

                // Collect each non-empty dialog entry
                for (int resId : mDialogResIds) {
                    EditText editText = parent.findViewById(resId);
                    if (editText != null && editText.getText().length() > 0) {
                        mDialogList.add(editText.getText().toString());
                    }
                }

                // Save data
                KeyMaster.saveEmailAddresses(mDialogList);
                SettingsUtil.hideKeyboard(view);
                mEmailAddressesDialog.dismiss();
            }
        });

        mCancelButton.setText(android.R.string.cancel);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingsUtil.hideKeyboard(view);
                mEmailAddressesDialog.dismiss();
            }
        });

        mEmailAddressesDialog.show();
    }

    /**
     * Puts TextValues into correct dialog EditText views.
     *
     * @param parent         View parent view
     * @param dialogProvider Providers to write to dialog
     */
    private void populateDialogEditText(View parent, List<String> dialogProvider) {

        // Bounded by both sizes: a list of seven fills all five fields and drops the rest; a list
        // of two fills fields 1 and 2 and leaves fields 3 to 5 untouched, not cleared.
        for (int i = 0; i < mDialogResIds.length && i < dialogProvider.size(); i++) {
            // Not null-checked, unlike the save loops, so every id in mDialogResIds must exist in
            // the inflated layout.
            EditText editText = parent.findViewById(mDialogResIds[i]);
            editText.setText(dialogProvider.get(i));
        }
    }

    /**
     * Registers the PermissionManager to receive any results back from permission requesting dialogs
     */
    private void setupPermissionManager() {

        // Receives the permission result. The checkbox and stored flag are both set to it, so a
        // grant turns contact names on and a denial turns it off.
        ActivityResultCallback<Boolean> resultCallback = new ActivityResultCallback<Boolean>() {
            @SuppressLint("WrongViewCast")
            @Override
            public void onActivityResult(Boolean isGranted) {

                // Update Contact Names checkBox and data with the permission result
                CheckBox mReadContacts = findViewById(R.id.read_contacts);
                if (mReadContacts != null) {
                    mReadContacts.setChecked(isGranted);
                    KeyMaster.setReadContacts(isGranted);
                }
            }
        };

        // Called from onCreate, so mPermissionManager exists before onPause or any contacts click
        // can use it.
        mPermissionManager = new PermissionManager(this);
        mPermissionManager.register(resultCallback);
    }

    /**
     * Check read contacts permission status
     *
     * @return True if permission is granted
     */
    private boolean checkReadContactsPermission() {
        // Static check; it does not need the instance, so onCreate can call it.
        return PermissionManager.checkPermission(Manifest.permission.READ_CONTACTS);
    }

    /**
     * Request read contacts permission from user based on previous selected option
     */
    private void requestReadContactsPermission() {

        // If showPermissionRationale returns false, the post-denial rationale is shown instead;
        // otherwise the permission is asked for directly.
        if (!mPermissionManager.showPermissionRationale(Manifest.permission.READ_CONTACTS)) {
            mPermissionManager.showPostDenialRationale(Manifest.permission.READ_CONTACTS);
        } else mPermissionManager.ask(Manifest.permission.READ_CONTACTS);
    }
}
