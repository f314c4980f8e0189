/*
 * Moves words between Android's UserDictionary provider and the keyboard. Single words are added
 * or deleted directly through the provider. Import and export each register a document-picker
 * callback on the given ActivityResultRegistry, then show a CustomDialog whose confirm button
 * launches that picker. The callback passes a non-null Uri to importWords or exportWords. Those
 * methods stream the file through the ContentResolver as UTF-8 and report the number of words, or
 * an error, in a Toast.
 */
package com.obledor.customkeykeyboard.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.UserDictionary;
import android.util.Log;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResultRegistry;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.obledor.customkeykeyboard.R;
import com.obledor.customkeykeyboard.dictionaryinterface.DictionaryInterface;
import com.obledor.customkeykeyboard.manager.KeyMaster;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Android's user dictionary: adding and removing a word, and importing or exporting it as a file.
 * An exported file is the line Constants.CUSTOMKEY_EXPORT_DICTIONARY_HEADER, then one line per
 * word: "word TAB frequency TAB locale TAB shortcut" (an empty locale means all languages).
 * Import also reads files headed Constants.GBOARD_EXPORT_DICTIONARY_HEADER, whose lines are
 * "shortcut TAB word TAB language tag".
 */
public final class DictionaryUtil {
    /**
     * Tag for the Log messages written when a file cannot be read or written.
     */
    private static final String TAG = "DictionaryUtil";

    /** The frequency Android's user dictionary settings give a word added by hand. */
    private static final int USER_WORD_FREQUENCY = 250;
    /**
     * Registry keys of the two picker callbacks; import and export use different keys so their
     * launchers stay apart.
     */
    private static final String IMPORT_KEY = "ImportUserDictionary";
    private static final String EXPORT_KEY = "ExportUserDictionary";

    private DictionaryUtil() {}

    /**
     * Adds the word for the dictionary's locale.
     */
    public static void addWordToUserDictionary(Context context, String word,
                                               DictionaryInterface dictionary) {
        // The word is stored with frequency 250, no shortcut and the dictionary's mLocale.
        UserDictionary.Words.addWord(context, word, USER_WORD_FREQUENCY, null, dictionary.mLocale);
    }

    /**
     * Removes the word as the keyboard of the locale sees it: stored for the locale, for its
     * language or for all languages.
     */
    public static void removeWordFromUserDictionary(Context context, String word, String localeStr) {
        // Deletes every row whose word matches and whose locale is NULL, the full locale string or
        // its language, so duplicates go together. For "en_US" the arguments are the word, "en_US"
        // and the language of KeyMaster.getLocale("en_US"). A row stored for another locale stays.
        context.getContentResolver().delete(UserDictionary.Words.CONTENT_URI,
                UserDictionary.Words.WORD + "=? AND (" + UserDictionary.Words.LOCALE + " IS NULL OR "
                        + UserDictionary.Words.LOCALE + "=? OR " + UserDictionary.Words.LOCALE + "=?)",
                new String[]{word, localeStr, KeyMaster.getLocale(localeStr).getLanguage()});
    }

    /**
     * Shows a dialog whose confirm button lets the user pick a file, then adds its words to the
     * user dictionary.
     */
    public static CustomDialog importUserDictionary(final AppCompatActivity activity,
                                                    ActivityResultRegistry registry) {
        final ActivityResultLauncher<String[]> launcher = registry.register(IMPORT_KEY,
                new ActivityResultContracts.OpenDocument(), uri -> {
                    // A null Uri means the picker closed without a choice, so nothing is imported
                    // and no Toast appears.
                    if (uri != null) importWords(activity, uri);
                });
        CustomDialog dialog = new CustomDialog.Builder(activity)
                .titleText(R.string.settings_typing_user_dictionary_import)
                .messageText(R.string.user_dictionary_import_summary)
                .confirmText(R.string.user_dictionary_choose_file)
                .denyText(android.R.string.cancel)
                .confirmListener(view -> launcher.launch(new String[]{"text/plain"}))
                .build();
        // The dialog is shown here and also returned, so the caller can hold or dismiss it.
        dialog.show();
        return dialog;
    }

    /**
     * Shows a dialog whose confirm button lets the user create the file
     * Constants.CUSTOMKEY_EXPORT_DICTIONARY_FILE_NAME, then writes the user dictionary into it.
     */
    public static CustomDialog exportUserDictionary(final AppCompatActivity activity,
                                                    ActivityResultRegistry registry) {
        final ActivityResultLauncher<String> launcher = registry.register(EXPORT_KEY,
                new ActivityResultContracts.CreateDocument(), uri -> {
                    // CreateDocument receives the suggested file name from the confirm listener
                    // below; a null Uri means no file was created.
                    if (uri != null) exportWords(activity, uri);
                });
        CustomDialog dialog = new CustomDialog.Builder(activity)
                .titleText(R.string.settings_typing_user_dictionary_export)
                .messageText(R.string.user_dictionary_export_summary)
                .confirmText(R.string.user_dictionary_choose_file)
                .denyText(android.R.string.cancel)
                .confirmListener(view ->
                        launcher.launch(Constants.CUSTOMKEY_EXPORT_DICTIONARY_FILE_NAME))
                .build();
        dialog.show();
        return dialog;
    }

    /**
     * Reads the header line first and stops with a wrong-file Toast unless it is one of the two
     * known headers. Every later line is parsed by the column order that header implies.
     */
    private static void importWords(Context context, Uri uri) {
        int count = 0;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getContentResolver().openInputStream(uri), StandardCharsets.UTF_8))) {
            String header = reader.readLine();
            // isOwnFile picks the column order for every line below: word first for this app's
            // files, shortcut first for the other format.
            boolean isOwnFile = Constants.CUSTOMKEY_EXPORT_DICTIONARY_HEADER.equals(header);
            if (!isOwnFile && !Constants.GBOARD_EXPORT_DICTIONARY_HEADER.equals(header)) {
                Toast.makeText(context, R.string.user_dictionary_wrong_file, Toast.LENGTH_LONG).show();
                return;
            }
            String line;
            while ((line = reader.readLine()) != null) {
                // A limit of -1 keeps trailing empty fields: "hello\t250\t\t" splits into 4
                // fields. With the default limit it gives 2 and the line would be skipped below.
                String[] fields = line.split("\t", -1);
                // Lines with fewer than three fields are skipped silently and are not counted.
                if (fields.length < 3) continue;
                String word = isOwnFile ? fields[0] : fields[1];
                String shortcut = isOwnFile ? (fields.length > 3 ? fields[3] : "") : fields[0];
                // Language tags use '-', so "en-US" becomes "en_US" before KeyMaster.getLocale
                // sees it.
                String locale = fields[2].replace('-', '_');
                // Own files carry a frequency column, and text that is not a number gives 0
                // through stringToNumber. The other format has none, so those words get the
                // hand-added frequency.
                int frequency = isOwnFile ? StringUtil.stringToNumber(fields[1]) : USER_WORD_FREQUENCY;
                // A line with an empty word is skipped and not counted.
                if (word.isEmpty()) continue;
                // An empty shortcut or locale is stored as null; a null locale makes the word
                // apply to all languages.
                UserDictionary.Words.addWord(context, word, frequency,
                        shortcut.isEmpty() ? null : shortcut,
                        locale.isEmpty() ? null : KeyMaster.getLocale(locale));
                count++;
            }
        } catch (IOException e) {
            // Words added before the failure stay in the dictionary, and no count Toast is shown.
            Log.e(TAG, "Cannot import " + uri, e);
            Toast.makeText(context, R.string.user_dictionary_file_error, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(context, context.getString(R.string.user_dictionary_imported, count),
                Toast.LENGTH_LONG).show();
    }

    private static void exportWords(Context context, Uri uri) {
        ContentResolver resolver = context.getContentResolver();
        int count = 0;
        // Queries every row with the columns in a fixed order: word, frequency, locale, shortcut.
        // The getString and getInt indexes below depend on that order.
        try (Cursor cursor = resolver.query(UserDictionary.Words.CONTENT_URI,
                new String[]{UserDictionary.Words.WORD, UserDictionary.Words.FREQUENCY,
                        UserDictionary.Words.LOCALE, UserDictionary.Words.SHORTCUT},
                null, null, null);
             Writer writer = new OutputStreamWriter(resolver.openOutputStream(uri),
                     StandardCharsets.UTF_8)) {
            // The header goes first so importWords recognises the file as this app's own format.
            writer.write(Constants.CUSTOMKEY_EXPORT_DICTIONARY_HEADER + "\n");
            // A null cursor gives a file holding only the header, with a count of 0.
            while (cursor != null && cursor.moveToNext()) {
                // Null locale and shortcut are written as empty fields, which importWords turns
                // back into null.
                writer.write(cursor.getString(0) + "\t" + cursor.getInt(1) + "\t"
                        + emptyIfNull(cursor.getString(2)) + "\t"
                        + emptyIfNull(cursor.getString(3)) + "\n");
                count++;
            }
        } catch (IOException e) {
            // Lines already written stay in the file; the Toast reports an error instead of a
            // count.
            Log.e(TAG, "Cannot export to " + uri, e);
            Toast.makeText(context, R.string.user_dictionary_file_error, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(context, context.getString(R.string.user_dictionary_exported, count),
                Toast.LENGTH_LONG).show();
    }

    /**
     * Turns a null column value into an empty field for the export line.
     */
    private static String emptyIfNull(String text) {
        return text == null ? "" : text;
    }
}
