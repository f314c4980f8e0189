/*
 * Drives the sound and vibration settings screen through its views as a user would and checks both
 * what KeyMaster stores and what the screen shows. Sliders are moved with stopTracking, which
 * calls the listener as a finished drag does; dialogs are reached through ShadowAlertDialog, and
 * posted work is run by idling the main looper. Vibration is followed through the permission
 * request, the duration dialog and turning it off again.
 */
package com.obledor.customkeykeyboard.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;


import com.obledor.customkeykeyboard.R;
import com.obledor.customkeykeyboard.manager.KeyMaster;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsAudioTest {

    /**
     * Moves a seek bar as a finished drag does: sets the progress, then calls the registered
     * listener's onProgressChanged with fromUser true and onStopTrackingTouch, in that order.
     */
    private static void stopTracking(SeekBar seekBar, int progress) {
        seekBar.setProgress(progress);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        listener.onProgressChanged(seekBar, progress, true);
        listener.onStopTrackingTouch(seekBar);
    }

    @Test
    public void soundSettingsAreStoredAndShown() {
        // setup() takes the activity through create, start and resume, so its views show the
        // stored settings.
        SettingsAudio activity = Robolectric.buildActivity(SettingsAudio.class).setup().get();
        CheckBox audio = activity.findViewById(R.id.enable_audio);
        assertFalse(audio.isChecked());
        // Audio starts off, and while it is the volume row is dimmed to half alpha.
        assertEquals(0.5f, activity.findViewById(R.id.volume_control).getAlpha(), 0f);

        audio.performClick();
        // Ticking the box stores the setting and lifts the row to full alpha.
        assertTrue(KeyMaster.getAudioEnable());
        assertEquals(1f, activity.findViewById(R.id.volume_control).getAlpha(), 0f);

        stopTracking(activity.findViewById(R.id.volume_seek_bar), 75);
        // Progress 75 is stored as 0.75 and shown as 75%.
        assertEquals(0.75f, KeyMaster.getAudioVolume(), 0.001f);
        assertEquals("75%", ((TextView) activity.findViewById(R.id.volume_value)).getText().toString());

        // Picking a sound type stores it, shows it and closes the list
        ((android.view.View) activity.findViewById(R.id.sound_effect_type).getParent()).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.findViewById(R.id.list_view);
        // Item 2 is stored as type 2 and its name is shown in the label.
        shadowOf(list).performItemClick(2);
        assertEquals(2, KeyMaster.getSoundEffectType());
        assertEquals("Classic keyboard",
                ((TextView) activity.findViewById(R.id.sound_effect_type)).getText().toString());
        assertFalse(dialog.isShowing());

        // The floating button opens the soft keyboard on the hidden field
        activity.findViewById(R.id.floating_kb_button).performClick();
        // Idling runs any work the click posted before focus is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.hidden_edit_text).hasFocus());
    }

    @Test
    public void vibrationGoesThroughPermissionAndDurationDialog() {
        SettingsAudio activity = Robolectric.buildActivity(SettingsAudio.class).setup().get();
        CheckBox vibration = activity.findViewById(R.id.enable_vibration);

        // The first tick only requests VIBRATE; nothing is stored until the result comes back.
        vibration.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.VIBRATE, request.requestedPermissions[0]);
        assertFalse(KeyMaster.getVibrationEnable());
        // Grants the permission, then delivers the result the system would send for that request.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.VIBRATE);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        // Once granted, the box is ticked and vibration stored on.
        assertTrue(vibration.isChecked());
        assertTrue(KeyMaster.getVibrationEnable());

        activity.findViewById(R.id.vibration_control).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Progress 4 on the dialog's slider stores 25 ms, shown in the dialog at once and on the
        // screen's row after closing.
        stopTracking(dialog.findViewById(R.id.seek_bar), 4);
        assertEquals(25, KeyMaster.getVibrationDuration());
        assertEquals("25ms", ((TextView) dialog.findViewById(R.id.message_text)).getText().toString());
        dialog.findViewById(R.id.close_button).performClick();
        assertEquals("25ms", ((TextView) activity.findViewById(R.id.vibration_value)).getText().toString());

        activity.findViewById(R.id.vibration_control).performClick();
        // The second choice stores -2, which the row shows with the default-small label.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.second_choice_button).performClick();
        assertEquals(-2, KeyMaster.getVibrationDuration());
        assertEquals(activity.getString(R.string.settings_vibration_default_small),
                ((TextView) activity.findViewById(R.id.vibration_value)).getText().toString());

        // Unticking turns vibration off and dims the duration control
        vibration.performClick();
        assertFalse(KeyMaster.getVibrationEnable());
        assertEquals(0.5f, activity.findViewById(R.id.vibration_control).getAlpha(), 0f);
    }
}
