/*
 * Settings screen for the keyboard's typing sound and vibration. onCreate reads the stored values
 * from KeyMaster to set the checkboxes, labels and volume seek bar, then attaches the listeners.
 * User changes are sent to SoundManager, which also plays a sound or vibrates as a preview.
 * Turning vibration on goes through a PermissionManager whose result callback sets the checkbox
 * and the enable flag. Open dialogs are kept in fields so that a repeat click or onPause can
 * dismiss them.
 */
package com.obledor.customkeykeyboard.settings;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.obledor.customkeykeyboard.R;
import com.obledor.customkeykeyboard.manager.KeyMaster;
import com.obledor.customkeykeyboard.manager.PermissionManager;
import com.obledor.customkeykeyboard.manager.SoundManager;
import com.obledor.customkeykeyboard.util.Constants;
import com.obledor.customkeykeyboard.util.CustomDialog;
import com.obledor.customkeykeyboard.util.DialogUtil;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Public methods that take a View (checkbox, vibration row, sound type row, floating button) are
 * click handlers for this layout; the rest set up or refresh the views.
 */
public class SettingsAudio extends AppCompatActivity {

    private final static String TAG = "SettingsAudio";

    /**
     * Labels indexed by sound effect position; the list dialog stores the clicked position
     * directly as the type, so this order defines which type each label means.
     */
    private String[] mSoundEffectTypes;

    private ViewGroup mVolumeController;
    private ViewGroup mVibrationController;

    private TextView mVolumeValue;
    private TextView mVibrationValue;
    private TextView mSoundEffectType;

    private SeekBar mVolumeSeekBar;

    /**
     * Held so the dialog's own listeners can dismiss it and onPause can close it; null when no
     * dialog is open.
     */
    private AlertDialog mVibrationControllerDialog;
    private CustomDialog mTypingSoundSelectionDialog;

    private FloatingActionButton mFloatingKbButton;
    /**
     * The view that SettingsUtil.showKeyboard and hideKeyboard act on, so the keyboard can be
     * tried from this screen.
     */
    private View mHiddenView;

    private PermissionManager mPermissionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_audio);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mSoundEffectTypes = getResources().getStringArray(R.array.settings_sound_effect_types);

        mVolumeController = findViewById(R.id.volume_control);
        mVolumeValue = findViewById(R.id.volume_value);
        mVolumeSeekBar = findViewById(R.id.volume_seek_bar);

        mVibrationController = findViewById(R.id.vibration_control);
        mVibrationValue = findViewById(R.id.vibration_value);

        mSoundEffectType = findViewById(R.id.sound_effect_type);

        mFloatingKbButton = findViewById(R.id.floating_kb_button);
        mHiddenView = findViewById(R.id.hidden_edit_text);

        SettingsUtil.addViewListener(this, mFloatingKbButton);
        mFloatingKbButton.setColorFilter(Color.WHITE);

        // The initial-state methods run before the volume listener is attached, so setting initial
        // progress never reaches the listener and never plays a sound.
        setInitialAudioSettings();
        setInitialVibrationSettings();
        setVolumeSeekBarListener();
        setSoundEffectTypeText();

        // Must run during onCreate because onPause and requestVibrationPermission use
        // mPermissionManager without a null check.
        setupPermissionManager();
    }

    @Override
    protected void onPause() {

        // Dismissing and clearing the dialogs here means none stays open while the activity is
        // paused; the next click then builds a fresh dialog.
        if(mVibrationControllerDialog != null) {
            mVibrationControllerDialog.dismiss();
            mVibrationControllerDialog = null;
        }

        if(mTypingSoundSelectionDialog != null) {
            mTypingSoundSelectionDialog.dismiss();
            mTypingSoundSelectionDialog = null;
        }

        mPermissionManager.dismiss();

        SettingsUtil.hideKeyboard(mHiddenView);

        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the checkbox state after the click. Turning vibration on is stored right away only if
     * the VIBRATE permission is already held. Otherwise the permission flow runs, and the callback
     * from setupPermissionManager later sets the box and the flag to the result.
     */
    public void onCheckboxClicked(View view) {

        boolean checked = ((CheckBox)view).isChecked();

        int id = view.getId();

        if(id == R.id.enable_audio) {
            SoundManager.get().setAudioEnable(checked);
            enableAudioVolumeController(checked);
        } else if(id == R.id.enable_vibration) {
            if(checked) {
                if(checkVibrationPermission()) {
                    SoundManager.get().setVibrationEnable(true);
                    enableVibrationController(true);
                } else {
                    requestVibrationPermission();
                }
            } else {
                SoundManager.get().setVibrationEnable(false);
                enableVibrationController(false);
            }
        }
    }

    /**
     * Any dialog still showing is dismissed first so that two vibration dialogs never stack.
     */
    public void onVibrationControlClicked(View view) {

        if(mVibrationControllerDialog != null)
            mVibrationControllerDialog.dismiss();

        showVibrationControllerDialog();
    }

    /**
     * The dialog's seek bar stores and previews a millisecond duration each time it is released.
     * The preset buttons store a fixed intensity constant. Every way of closing the dialog
     * refreshes the main label from KeyMaster.
     */
    private void showVibrationControllerDialog() {

        View dialogView = LayoutInflater.from(this).inflate(R.layout.settings_vibration_dialog, null);
        mVibrationControllerDialog = DialogUtil.createBasicDialog(this, dialogView);

        View closeIcon = dialogView.findViewById(R.id.close_icon);
        TextView messageText = dialogView.findViewById(R.id.message_text);
        SeekBar seekBar = dialogView.findViewById(R.id.seek_bar);

        Button firstChoiceButton = dialogView.findViewById(R.id.first_choice_button);
        Button secondChoiceButton = dialogView.findViewById(R.id.second_choice_button);
        Button closeButton = dialogView.findViewById(R.id.close_button);

        // The message starts at the stored duration, in the same text form as the main label.
        messageText.setText(translateVibrationDurationValue(KeyMaster.getVibrationDuration()));
        setVibrationSeekBarListener(seekBar, messageText);

        // The two preset buttons exist only on Android Q and newer. They store constants that
        // translateVibrationDurationValue shows as named labels rather than as milliseconds; on
        // older versions the buttons are hidden.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {

            firstChoiceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SoundManager.get().setVibrationDuration(Constants.SYSTEM_DEFAULT_VIBRATION_INTENSITY);
                    SoundManager.get().vibrate();

                    setVibrationDurationValue(Constants.SYSTEM_DEFAULT_VIBRATION_INTENSITY);
                    mVibrationControllerDialog.dismiss();
                }
            });

            secondChoiceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SoundManager.get().setVibrationDuration(Constants.SYSTEM_DEFAULT_VIBRATION_INTENSITY_SMALL);
                    SoundManager.get().vibrate();

                    setVibrationDurationValue(Constants.SYSTEM_DEFAULT_VIBRATION_INTENSITY_SMALL);
                    mVibrationControllerDialog.dismiss();
                }
            });
        } else {
            firstChoiceButton.setVisibility(View.GONE);
            secondChoiceButton.setVisibility(View.GONE);
        }

        // Closing reads the duration back from KeyMaster, so the main label shows the stored value
        // rather than the dialog's text.
        View.OnClickListener closeListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                setVibrationDurationValue(KeyMaster.getVibrationDuration());
                mVibrationControllerDialog.dismiss();
            }
        };

        closeIcon.setOnClickListener(closeListener);
        closeButton.setOnClickListener(closeListener);
        // Closed any other way (back, a touch outside), the main label still shows the stored
        // duration.
        mVibrationControllerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setVibrationDurationValue(KeyMaster.getVibrationDuration());
            }
        });

        mVibrationControllerDialog.show();
    }

    /**
     * Dismisses any open list dialog before creating a new one.
     */
    public void onSoundTypeContainerClicked(View view) {

        if(mTypingSoundSelectionDialog != null)
            mTypingSoundSelectionDialog.dismiss();

        showTypingSoundSelectionDialog();
    }

    private void showTypingSoundSelectionDialog() {

        // Captured when the dialog is built, so a click on the already-selected entry does nothing
        // and leaves the dialog open.
        final int currSoundType = KeyMaster.getSoundEffectType();

        CustomDialog.OnLvItemClickListener itemClickListener = new CustomDialog.OnLvItemClickListener() {
            @Override
            public void onItemClick(int position) {

                if(position != currSoundType) {
                    mSoundEffectType.setText(mSoundEffectTypes[position]);

                    // The list position becomes the stored type, and loadAudioFiles reloads sounds
                    // for it, so the next key press uses the new effect.
                    KeyMaster.setSoundEffectType(position);
                    SoundManager.get().loadAudioFiles();

                    mTypingSoundSelectionDialog.dismiss();
                }
            }
        };

        // The list is rebuilt from the same string array as mSoundEffectTypes, with the current
        // type passed as the selected position.
        mTypingSoundSelectionDialog =
                DialogUtil.createListViewDialog(this, R.string.settings_sound_type_dialog_title,
                        new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.settings_sound_effect_types))),
                        currSoundType, itemClickListener);

        mTypingSoundSelectionDialog.show();
    }

    public void onFloatingButtonClick(View view) {
        SettingsUtil.showKeyboard(mHiddenView);
    }

    /**
     * If the checkbox is missing the method returns before the volume label is set. When audio is
     * off, the volume row is dimmed and disabled.
     */
    private void setInitialAudioSettings() {

        CheckBox audioCheckBox = findViewById(R.id.enable_audio);
        if(audioCheckBox == null) { return; }

        if(KeyMaster.getAudioEnable()) {
            audioCheckBox.setChecked(true);
        } else {
            audioCheckBox.setChecked(false);
            enableAudioVolumeController(false);
        }

        float volume = KeyMaster.getAudioVolume();
        setAudioVolumeValue(volume);
    }

    /**
     * Half alpha is the visual cue for a disabled row. The seek bar is disabled separately because
     * disabling its parent row does not stop it from being dragged.
     */
    private void enableAudioVolumeController(boolean enable) {
        mVolumeController.setEnabled(enable);
        mVolumeController.setAlpha(enable ? 1.0f : 0.5f);
        mVolumeSeekBar.setEnabled(enable);
    }

    /**
     * The volume is a fraction turned into a percentage; the int cast truncates, e.g. 0.75f gives
     * "75%" and 0.289f gives "28%".
     */
    private void setAudioVolumeValue(float volume) {

        int volumeInt = (int)(volume * 100);
        String volumeString = Integer.toString(volumeInt) + "%";

        mVolumeValue.setText(volumeString);
    }

    /**
     * Without a vibrator the checkbox is unchecked and locked, and the method returns without
     * setting the duration label. With one, the box is checked only if vibration is stored as
     * enabled and the permission is still held.
     */
    private void setInitialVibrationSettings() {

        CheckBox vibrationCheckBox = findViewById(R.id.enable_vibration);
        if(vibrationCheckBox == null) { return; }

        if(!SoundManager.get().hasVibrator()) {
            vibrationCheckBox.setChecked(false);
            vibrationCheckBox.setEnabled(false);

            enableVibrationController(false);

            return;
        }

        if(KeyMaster.getVibrationEnable() && checkVibrationPermission()) {
            vibrationCheckBox.setChecked(true);
        } else {
            vibrationCheckBox.setChecked(false);
            enableVibrationController(false);
        }

        setVibrationDurationValue(KeyMaster.getVibrationDuration());
    }

    private void enableVibrationController(boolean enable) {
        mVibrationController.setEnabled(enable);
        mVibrationController.setAlpha(enable ? 1.0f : 0.5f);
    }

    private void setVibrationDurationValue(int duration) {
        mVibrationValue.setText(translateVibrationDurationValue(duration));
    }

    /**
     * Durations at or above VIBRATION_MIN_DURATION show as milliseconds, e.g. 40 gives "40ms". The
     * two preset constants show their localized names, and any other value gives an empty string.
     */
    private String translateVibrationDurationValue(int duration) {

        String value = "";

        if(duration >= Constants.VIBRATION_MIN_DURATION) {
            value = duration + "ms";
        } else if(duration == Constants.SYSTEM_DEFAULT_VIBRATION_INTENSITY) {
            value = getString(R.string.settings_vibration_default);
        } else if(duration == Constants.SYSTEM_DEFAULT_VIBRATION_INTENSITY_SMALL) {
            value = getString(R.string.settings_vibration_default_small);
        }

        return value;
    }

    private void setVolumeSeekBarListener() {
        // Progress is the volume times 100, and the release handler divides by 100 to convert
        // back, e.g. progress 40 becomes 0.4f.
        mVolumeSeekBar.setProgress((int) (KeyMaster.getAudioVolume() * 100));

        mVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Stays -1 until the thumb moves, so a touch that changes nothing does not save the
            // volume or play a sound.
            int progressChanged = -1;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                progressChanged = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The volume is applied and a sample played only on release, not on every step of
                // the drag.
                if (progressChanged >= 0) {

                    float newVolume = (float) progressChanged / 100;

                    setAudioVolumeValue(newVolume);
                    SoundManager.get().setSoundVolume(newVolume);
                    SoundManager.get().play();
                }
            }
        });
    }

    private void setVibrationSeekBarListener(SeekBar seekBar, final TextView messageText) {

        // Converts the stored duration to a step index, clamped at 0 so preset values below the
        // minimum put the thumb at the start. A max of 9 gives ten steps, from
        // VIBRATION_MIN_DURATION up to MIN plus 9 times VIBRATION_STEP.
        int progress = Math.max((KeyMaster.getVibrationDuration() - Constants.VIBRATION_MIN_DURATION)
                / Constants.VIBRATION_STEP, 0);
        seekBar.setMax(9);
        seekBar.setProgress(progress);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int progressChanged = -1;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Step 3, for example, becomes VIBRATION_MIN_DURATION plus 3 × VIBRATION_STEP
                // milliseconds, so after any move the value is at least the minimum and passes the
                // check below.
                progressChanged = progress * Constants.VIBRATION_STEP + Constants.VIBRATION_MIN_DURATION;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if(progressChanged >= 0) {

                    // Update displayed duration value
                    messageText.setText(translateVibrationDurationValue(progressChanged));

                    // Stores the new duration and vibrates once, so the user feels the setting
                    // when they release the thumb.
                    SoundManager.get().setVibrationDuration(progressChanged);
                    SoundManager.get().vibrate();
                }
            }
        });
    }

    /**
     * Maps each known type constant to its label index. Any other value falls through to index 4,
     * so the string array needs at least five entries. This matches the list dialog only while
     * each constant equals its array position.
     */
    private void setSoundEffectTypeText() {

        int type = KeyMaster.getSoundEffectType();

        if(type == SoundManager.SOUND_EFFECT_SYSTEM_DEFAULT) {
            mSoundEffectType.setText(mSoundEffectTypes[0]);
        } else if(type == SoundManager.SOUND_EFFECT_TYPE_WRITER) {
            mSoundEffectType.setText(mSoundEffectTypes[1]);
        } else if(type == SoundManager.SOUND_EFFECT_CLASSIC_KEYBOARD) {
            mSoundEffectType.setText(mSoundEffectTypes[2]);
        } else if(type == SoundManager.SOUND_EFFECT_TAPS) {
            mSoundEffectType.setText(mSoundEffectTypes[3]);
        } else {
            mSoundEffectType.setText(mSoundEffectTypes[4]);
        }
    }

    /**
     * The callback receives the grant result and applies it to the checkbox, the stored flag and
     * the duration row together, so a denial unchecks the box the user had just ticked.
     */
    private void setupPermissionManager() {

        ActivityResultCallback<Boolean> successCallback = new ActivityResultCallback<Boolean>() {
            @Override
            public void onActivityResult(Boolean result) {

                CheckBox vibrationCheckBox = findViewById(R.id.enable_vibration);
                if(vibrationCheckBox != null) {
                    vibrationCheckBox.setChecked(result);

                    SoundManager.get().setVibrationEnable(result);
                    enableVibrationController(result);
                }
            }
        };

        mPermissionManager = new PermissionManager(this);
        mPermissionManager.register(successCallback);
    }

    private boolean checkVibrationPermission() {
        return PermissionManager.checkPermission(Manifest.permission.VIBRATE);
    }

    /**
     * When showPermissionRationale returns false, only the post-denial rationale is shown and no
     * request is made. Otherwise the permission is requested, and the callback from
     * setupPermissionManager handles the answer.
     */
    private void requestVibrationPermission() {

        if(!mPermissionManager.showPermissionRationale(Manifest.permission.VIBRATE)) { // Deny check
            mPermissionManager.showPostDenialRationale(Manifest.permission.VIBRATE);

        } else {
            mPermissionManager.ask(Manifest.permission.VIBRATE);
        }
    }
}
