/*
 * Walks the typing settings screen through its rows, dialogs and the file chooser as a user would,
 * and checks what KeyMaster and the user dictionary provider hold afterwards. Clicks go through
 * helpers that idle the main looper so posted work has run, and dialog views are read from the
 * latest AlertDialog. The user dictionary is backed by TestProvider tables installed fresh before
 * the screen starts, and import and export go through a content URI whose streams the test
 * registers. Export writes a header line and one tab-separated line per word; import takes that
 * format and the other keyboard's, and refuses anything else.
 */
package com.obledor.customkeykeyboard.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;
import android.provider.UserDictionary;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obledor.customkeykeyboard.R;
import com.obledor.customkeykeyboard.dictionaryinterface.TestProvider;
import com.obledor.customkeykeyboard.manager.KeyMaster;
import com.obledor.customkeykeyboard.util.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/**
 * The typing settings screen, started as Android starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTypingTest {

    private SettingsTyping mActivity;

    @Before
    public void setUp() {
        // Installed before the activity is built so the screen starts against empty provider
        // tables.
        TestProvider.install();
        mActivity = Robolectric.buildActivity(SettingsTyping.class).setup().get();
    }

    /**
     * Clicks a view on the screen and runs what the click posted to the main looper.
     */
    private void click(int id) {
        mActivity.findViewById(id).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Opening a dialog makes it the latest one, so the helpers below act on the dialog opened
     * last.
     */
    private static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void clickInDialog(int id) {
        latestDialog().findViewById(id).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static String textInDialog(int id) {
        return ((TextView) latestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void eachSettingWorks() {
        // Check-box rows toggle their box and stored setting both ways
        Object[][] rows = {
                {R.id.auto_space_container, R.id.auto_space, (BooleanSupplier) KeyMaster::getAutoSpace},
                {R.id.auto_capitalization_container, R.id.auto_capitalization, (BooleanSupplier) KeyMaster::getAutoCapitalization},
                {R.id.auto_period_container, R.id.auto_period, (BooleanSupplier) KeyMaster::getAutoPeriod},
                {R.id.auto_correction_container, R.id.auto_correction, (BooleanSupplier) KeyMaster::getAutoCorrection},
                {R.id.next_word_prediction_container, R.id.next_word_prediction, (BooleanSupplier) KeyMaster::getNextWordPrediction},
                {R.id.word_expansion_container, R.id.word_expansion, (BooleanSupplier) KeyMaster::getWordExpansion},
                {R.id.pop_up_key_container, R.id.pop_up_key, (BooleanSupplier) KeyMaster::getShowPopupKey},
                {R.id.enable_undo_container, R.id.enable_undo, (BooleanSupplier) KeyMaster::getUndoEnable}};
        // Every row starts ticked and stored on; a click on its container row, not the box, turns
        // both off and a second click turns both back on.
        for (Object[] row : rows) {
            CheckBox box = mActivity.findViewById((int) row[1]);
            BooleanSupplier setting = (BooleanSupplier) row[2];
            assertTrue(box.isChecked() && setting.getAsBoolean());
            click((int) row[0]);
            assertFalse(box.isChecked() || setting.getAsBoolean());
            click((int) row[0]);
            assertTrue(box.isChecked() && setting.getAsBoolean());
        }

        // Contact names ask for READ_CONTACTS first and follow the answer
        CheckBox contacts = mActivity.findViewById(R.id.read_contacts);
        // Contact names start off.
        assertFalse(contacts.isChecked());
        click(R.id.read_contacts_container);
        // The click only requests READ_CONTACTS; the box waits for the permission result.
        assertEquals(Manifest.permission.READ_CONTACTS,
                shadowOf(mActivity).getLastRequestedPermission().requestedPermissions[0]);
        // Grants the permission and delivers the result for the request just made.
        shadowOf(mActivity).grantPermissions(Manifest.permission.READ_CONTACTS);
        mActivity.onRequestPermissionsResult(shadowOf(mActivity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_CONTACTS},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(contacts.isChecked() && KeyMaster.getReadContacts());
        // Turning it off needs no permission round.
        click(R.id.read_contacts_container);
        assertFalse(contacts.isChecked() || KeyMaster.getReadContacts());

        // Long-press delay from the seek bar: progress p stores p * 10 + 100 ms
        SeekBar seekBar = mActivity.findViewById(R.id.long_press_delay_control);
        // Progress 15 gives 15 * 10 + 100 = 250 ms, stored when the touch ends and shown with a
        // space before "ms".
        seekBar.setProgress(15);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals(250, KeyMaster.getLongPressDelay());
        assertEquals("250 ms",
                ((TextView) mActivity.findViewById(R.id.long_press_delay_value)).getText().toString());

        // Info buttons
        click(R.id.auto_correction_info_btn);
        // Each info button opens a dialog whose message is that setting's info text.
        assertEquals(mActivity.getString(R.string.settings_typing_auto_correction_info),
                textInDialog(R.id.message_text));
        click(R.id.case_change_info_btn);
        assertEquals(mActivity.getString(R.string.settings_typing_case_change_info),
                textInDialog(R.id.message_text));

        // User dictionary dialog: its first button opens the system settings
        click(R.id.user_dictionary_container);
        // The first choice starts the system's user dictionary settings.
        clickInDialog(R.id.confirm_button);
        assertEquals(Settings.ACTION_USER_DICTIONARY_SETTINGS,
                shadowOf(mActivity).getNextStartedActivity().getAction());

        // Email providers: prefilled with the defaults, saved, reset to the defaults
        click(R.id.email_settings_container);
        // Confirm picks the provider list; its first field is prefilled with the first default
        // provider.
        clickInDialog(R.id.confirm_button);
        assertEquals("gmail.com", textInDialog(R.id.provider1));
        ((EditText) latestDialog().findViewById(R.id.provider1)).setText("example.org");
        // Save stores the edited list and closes the dialog.
        clickInDialog(R.id.save_button);
        assertEquals("example.org", KeyMaster.loadEmailProviders().get(0));
        assertFalse(latestDialog().isShowing());
        click(R.id.email_settings_container);
        clickInDialog(R.id.confirm_button);
        assertEquals("example.org", textInDialog(R.id.provider1));
        // Reset refills the fields with the defaults and stores them at once.
        clickInDialog(R.id.reset_button);
        assertEquals("gmail.com", textInDialog(R.id.provider1));
        assertEquals("gmail.com", KeyMaster.loadEmailProviders().get(0));
        clickInDialog(R.id.close_icon);

        // Email addresses: prefilled from the device accounts, saved
        Shadow.<org.robolectric.shadows.ShadowAccountManager>extract(AccountManager.get(mActivity))
                .addAccount(new Account("me@example.com", "com.example"));
        click(R.id.email_settings_container);
        // The second choice opens the address dialog, with its own title.
        clickInDialog(R.id.deny_button);
        assertEquals(mActivity.getString(R.string.settings_typing_config_email_addresses_title),
                textInDialog(R.id.title_text));
        assertEquals("me@example.com", textInDialog(R.id.provider1));
        clickInDialog(R.id.save_button);
        // Save stores the single prefilled address as the whole list.
        assertEquals(Arrays.asList("me@example.com"), KeyMaster.loadEmailAddresses());
    }

    private static final Uri FILE = Uri.parse("content://documents/dictionary.txt");

    /** Returns FILE, as the system file chooser would, for the last request. */
    private void returnFile() {
        // Answers the pending startActivityForResult with RESULT_OK and FILE as data, then runs
        // the posted work; getNext… takes the request off the queue, so each call answers one
        // request.
        Intent request = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        shadowOf(mActivity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(FILE));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Imports text as a file: FILE's input stream yields content, and the path is the user
     * dictionary row, its second choice, confirm, then the chooser's answer.
     */
    private void importFile(String content) {
        shadowOf(mActivity.getContentResolver()).registerInputStream(FILE,
                new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)));
        click(R.id.user_dictionary_container);
        clickInDialog(R.id.deny_button);
        clickInDialog(R.id.confirm_button);
        returnFile();
    }

    /**
     * Lists the provider's rows as word/shortcut/locale each ending in ';'; a null column prints
     * as "null", as the import check below relies on.
     */
    private String userDictionaryWords() {
        StringBuilder words = new StringBuilder();
        try (Cursor cursor = mActivity.getContentResolver().query(UserDictionary.Words.CONTENT_URI,
                new String[]{UserDictionary.Words.WORD, UserDictionary.Words.SHORTCUT,
                        UserDictionary.Words.LOCALE}, null, null, null)) {
            while (cursor.moveToNext()) {
                words.append(cursor.getString(0)).append('/').append(cursor.getString(1))
                        .append('/').append(cursor.getString(2)).append(';');
            }
        }
        return words.toString();
    }

    @Test
    public void userDictionaryExportsAndImports() {
        // Locale.US is stored as en_US, here with frequency 200 and shortcut qx.
        UserDictionary.Words.addWord(mActivity, "Quaxly", 200, "qx", Locale.US);
        ByteArrayOutputStream exported = new ByteArrayOutputStream();
        shadowOf(mActivity.getContentResolver()).registerOutputStream(FILE, exported);

        click(R.id.user_dictionary_container);
        // The third choice, then confirm, asks for a file to create, named by the export file name
        // constant.
        clickInDialog(R.id.third_button);
        clickInDialog(R.id.confirm_button);
        // peek leaves the request pending for returnFile to answer.
        Intent request = shadowOf(mActivity).peekNextStartedActivityForResult().intent;
        assertEquals(Constants.CUSTOMKEY_EXPORT_DICTIONARY_FILE_NAME,
                request.getStringExtra(Intent.EXTRA_TITLE));
        returnFile();
        String file = new String(exported.toByteArray(), StandardCharsets.UTF_8);
        // The export is the header, then per word a tab-separated line of word, frequency, locale
        // and shortcut.
        assertEquals(Constants.CUSTOMKEY_EXPORT_DICTIONARY_HEADER + "\nQuaxly\t200\ten_US\tqx\n", file);

        // Emptying the table makes the imported rows the only ones.
        mActivity.getContentResolver().delete(UserDictionary.Words.CONTENT_URI, null, null);
        importFile(file);
        assertEquals("Quaxly/qx/en_US;", userDictionaryWords());
        // One line read gives one word added, and the count is shown in a toast.
        assertEquals("1 words imported", ShadowToast.getTextOfLatestToast());

        // The other keyboard's format: shortcut, word, language tag
        mActivity.getContentResolver().delete(UserDictionary.Words.CONTENT_URI, null, null);
        importFile(Constants.GBOARD_EXPORT_DICTIONARY_HEADER
                + "\nbrb\tbe right back\ten-US\n\tZorbix\t\n");
        // The tag en-US is stored as en_US, and the line with no shortcut or tag stores Zorbix
        // with a null shortcut and locale.
        assertEquals("be right back/brb/en_US;Zorbix/null/null;", userDictionaryWords());

        // Any other file is refused
        importFile("hello\n");
        // A file without a known header line gives the wrong-file message.
        assertEquals(mActivity.getString(R.string.user_dictionary_wrong_file),
                ShadowToast.getTextOfLatestToast());
    }
}
