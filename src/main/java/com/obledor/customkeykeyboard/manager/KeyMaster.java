/*
 * Reads and writes the keyboard's settings in one private SharedPreferences file, opened again
 * through prefs() on every call. Each value lives under a fixed key and falls back to a default
 * until first written, and the default is never stored. Lists are kept as one string joined with
 * newlines and split again on load. Setters for the number row, prediction, contacts, long-press
 * delay and audio also raise a "Flag"-prefixed boolean, which stays raised until someone clears it
 * with setPrefUpdateFlag(flag, false); apply updates the in-memory values at once, so a read right
 * after a set sees the new value.
 */
package com.obledor.customkeykeyboard.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obledor.customkeykeyboard.util.Constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Static access to the keyboard's preferences, stored in Constants.COMMON_PREF_FILE. Setters of
 * settings that need the input view or the dictionaries rebuilt raise the update flag that
 * SoftKeyboard.handleKeyMasterUpdates reads.
 */
public final class KeyMaster {

    /**
     * Items of a stored list must not contain a newline, or they come back from loadList as two
     * items.
     */
    private static final String LIST_SEPARATOR = "\n";

    /**
     * getLocaleString tries these in this order and takes the first that equals either the device
     * locale's full toString form or its bare language.
     */
    private static final String[] SUPPORTED_LOCALES = {
            Constants.ENGLISH, Constants.ENGLISH_UK, Constants.SPANISH, Constants.SPANISH_LAT,
            Constants.PORTUGUESE_BR, Constants.PORTUGUESE_PT, Constants.ITALIAN, Constants.FRENCH_CA,
            Constants.FRENCH_FR, Constants.FRENCH_CH, Constants.GERMAN_DE, Constants.GERMAN_CH,
            Constants.DUTCH_NL, Constants.POLISH, Constants.SWEDISH, Constants.RUSSIAN,
            Constants.FINNISH, Constants.DANISH, Constants.NORWEGIAN_NB
    };

    /**
     * Arrays.asList gives a fixed-size list, so loadEmailProviders hands out a fresh ArrayList
     * copy that callers may change.
     */
    private static final List<String> DEFAULT_EMAIL_PROVIDERS =
            Arrays.asList("gmail.com", "yahoo.com", "outlook.com", "hotmail.com", "icloud.com");

    private static final List<String> TOP_DOMAIN_NAMES =
            Arrays.asList("com", "org", "net", "edu", "gov");

    private KeyMaster() {}

    /**
     * Needs ContextHolder to hold a context before any setting is read or written.
     */
    private static SharedPreferences prefs() {
        return ContextHolder.get().getSharedPreferences(Constants.COMMON_PREF_FILE, Context.MODE_PRIVATE);
    }

    private static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    private static void setBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    /**
     * The isEmpty check is needed because "".split gives one empty item; split also drops trailing
     * empty items, so saving ["a", ""] stores "a\n" and loads back as ["a"].
     */
    private static List<String> loadList(String key) {
        String stored = prefs().getString(key, "");
        List<String> list = new ArrayList<>();
        if (!stored.isEmpty()) list.addAll(Arrays.asList(stored.split(LIST_SEPARATOR)));
        return list;
    }

    /**
     * An empty list is stored as "", which loads back as an empty list; for the email providers
     * that means the defaults return.
     */
    private static void saveList(String key, List<String> list) {
        prefs().edit().putString(key, TextUtils.join(LIST_SEPARATOR, list)).apply();
    }

    // Generic values and rebuild flags

    public static int getPrefInt(String key) {
        return prefs().getInt(key, 0);
    }

    public static void setPrefInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    /**
     * The flag is stored under "Flag" plus its name, so "KbLayoutChange" is kept as
     * "FlagKbLayoutChange", apart from ordinary settings.
     */
    public static boolean getPrefUpdateFlag(String flag) {
        return getBoolean("Flag" + flag, false);
    }

    public static void setPrefUpdateFlag(String flag, boolean value) {
        setBoolean("Flag" + flag, value);
    }

    // Languages

    /**
     * Locale 1 defaults to the device locale when it is supported, else to en_US; locale 2
     * defaults to empty (a single language).
     */
    public static String getLocaleString(int index) {
        // Only index 1 has a computed default; any other index defaults to "".
        String defValue = "";
        if (index == 1) {
            Locale device = Locale.getDefault();
            defValue = Constants.ENGLISH;
            for (String supported : SUPPORTED_LOCALES) {
                if (supported.equals(device.toString()) || supported.equals(device.getLanguage())) {
                    defValue = supported;
                    break;
                }
            }
        }
        return prefs().getString("Locale" + index, defValue);
    }

    public static Locale getLocale(String localeStr) {
        // "en_US" gives new Locale("en", "US") and "fr" gives new Locale("fr"); any part after the
        // second is ignored.
        String[] parts = localeStr.split("_");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }

    public static String getCurrentLanguage() {
        return prefs().getString("CurrentLanguage", "");
    }

    public static void setCurrentLanguage(String localeStr) {
        prefs().edit().putString("CurrentLanguage", localeStr).apply();
    }

    /**
     * The layout stored for a locale, else the default layout of its language.
     */
    public static int getKeyboardLayout(String localeStr) {
        int defLayout;
        // Only the language picks the default: of the German locales only GERMAN_DE gets the
        // German QWERTZ, and of the French ones only FRENCH_CA stays on QWERTY while the others
        // get AZERTY.
        switch (getLocale(localeStr).getLanguage()) {
            case "es": defLayout = Constants.KB_LAYOUT_QWERTY_TILDE; break;
            case "de": defLayout = Constants.GERMAN_DE.equals(localeStr)
                    ? Constants.KB_LAYOUT_QWERTZ_GERMAN : Constants.KB_LAYOUT_QWERTZ; break;
            case "fr": defLayout = Constants.FRENCH_CA.equals(localeStr)
                    ? Constants.KB_LAYOUT_QWERTY : Constants.KB_LAYOUT_AZERTY; break;
            case "da":
            case "nb": defLayout = Constants.KB_LAYOUT_QWERTY_DANISH; break;
            case "sv":
            case "fi": defLayout = Constants.KB_LAYOUT_QWERTY_SWEDISH; break;
            case "ru": defLayout = Constants.KB_LAYOUT_NUYKEH; break;
            default: defLayout = Constants.KB_LAYOUT_QWERTY;
        }
        // A layout stored under "KbLayout" plus the full locale string overrides the default for
        // that locale alone.
        return prefs().getInt("KbLayout" + localeStr, defLayout);
    }

    /** Extra keyboard size; no screen changes it, so it stays 0. */
    public static int getKbdSizeValue(boolean isPortrait) {
        // Portrait and landscape keep separate values.
        return prefs().getInt(isPortrait ? "KbdSizePortrait" : "KbdSizeLandscape", 0);
    }

    public static boolean getShowNumberRow() {
        return getBoolean("ShowNumberRow", false);
    }

    public static void setShowNumberRow(boolean show) {
        setBoolean("ShowNumberRow", show);
        // The value is written before the flag is raised, so whoever sees the flag already reads
        // the new setting.
        setPrefUpdateFlag("KbLayoutChange", true);
    }

    public static boolean getShowSuggestionBar() {
        return getBoolean("ShowSuggestionBar", true);
    }

    // Typing settings

    public static boolean getAutoSpace() {
        return getBoolean("AutoSpace", true);
    }

    public static void setAutoSpace(boolean enable) {
        setBoolean("AutoSpace", enable);
    }

    public static boolean getAutoCapitalization() {
        return getBoolean("AutoCapitalization", true);
    }

    public static void setAutoCapitalization(boolean enable) {
        setBoolean("AutoCapitalization", enable);
    }

    public static boolean getAutoPeriod() {
        return getBoolean("AutoPeriod", true);
    }

    public static void setAutoPeriod(boolean enable) {
        setBoolean("AutoPeriod", enable);
    }

    public static boolean getAutoCorrection() {
        return getBoolean("AutoCorrection", true);
    }

    public static void setAutoCorrection(boolean enable) {
        setBoolean("AutoCorrection", enable);
    }

    public static boolean getNextWordPrediction() {
        return getBoolean("NextWordPrediction", true);
    }

    public static void setNextWordPrediction(boolean enable) {
        setBoolean("NextWordPrediction", enable);
        // Raises a rebuild flag because prediction changes what the dictionaries must provide.
        setPrefUpdateFlag("NextWordPredictChange", true);
    }

    public static boolean getWordExpansion() {
        return getBoolean("WordExpansion", true);
    }

    public static void setWordExpansion(boolean enable) {
        setBoolean("WordExpansion", enable);
    }

    public static boolean getReadContacts() {
        return getBoolean("ReadContacts", false);
    }

    public static void setReadContacts(boolean enable) {
        setBoolean("ReadContacts", enable);
        // Raises a flag so the contact words can be loaded or dropped.
        setPrefUpdateFlag("ContactsPermChange", true);
    }

    public static boolean getShowPopupKey() {
        return getBoolean("ShowPopupKey", true);
    }

    public static void setShowPopupKey(boolean enable) {
        setBoolean("ShowPopupKey", enable);
    }

    public static boolean getUndoEnable() {
        return getBoolean("UndoEnable", true);
    }

    public static void setUndoEnable(boolean enable) {
        setBoolean("UndoEnable", enable);
    }

    public static int getLongPressDelay() {
        return prefs().getInt("LongPressDelay", 300);
    }

    public static void setLongPressDelay(int delayMs) {
        prefs().edit().putInt("LongPressDelay", delayMs).apply();
        // Raises a flag so the key views pick up the new delay.
        setPrefUpdateFlag("LongPressDelayChange", true);
    }

    // Sound and vibration

    public static boolean getAudioEnable() {
        return getBoolean("AudioEnable", false);
    }

    public static void setAudioEnable(boolean enable) {
        setBoolean("AudioEnable", enable);
        // Only enabling or disabling audio raises a flag; volume and effect type are read when
        // used.
        setPrefUpdateFlag("EnableAudioChange", true);
    }

    public static float getAudioVolume() {
        return prefs().getFloat("AudioVolume", 0.5f);
    }

    public static void setAudioVolume(float volume) {
        prefs().edit().putFloat("AudioVolume", volume).apply();
    }

    public static int getSoundEffectType() {
        return prefs().getInt("SoundEffectType", SoundManager.SOUND_EFFECT_SYSTEM_DEFAULT);
    }

    public static void setSoundEffectType(int type) {
        prefs().edit().putInt("SoundEffectType", type).apply();
    }

    public static boolean getVibrationEnable() {
        return getBoolean("VibrationEnable", false);
    }

    public static void setVibrationEnable(boolean enable) {
        setBoolean("VibrationEnable", enable);
    }

    public static int getVibrationDuration() {
        return prefs().getInt("VibrationDuration", Constants.DEFAULT_VIBRATION_INTENSITY_MS);
    }

    public static void setVibrationDuration(int durationMs) {
        prefs().edit().putInt("VibrationDuration", durationMs).apply();
    }

    // Lists

    /** The saved providers, or the default list when none are saved. */
    public static List<String> loadEmailProviders() {
        List<String> providers = loadList("EmailProviders");
        // Both branches return a modifiable list.
        return providers.isEmpty() ? new ArrayList<>(DEFAULT_EMAIL_PROVIDERS) : providers;
    }

    public static void saveEmailProviders(List<String> providers) {
        saveList("EmailProviders", providers);
    }

    public static List<String> loadEmailAddresses() {
        return loadList("EmailAddresses");
    }

    public static void saveEmailAddresses(List<String> addresses) {
        saveList("EmailAddresses", addresses);
    }

    public static List<String> getTopDomainNames() {
        return new ArrayList<>(TOP_DOMAIN_NAMES);
    }

    public static ArrayList<String> loadEmojiHistory() {
        // Copies into an ArrayList because loadList is declared as a List.
        return new ArrayList<>(loadList("EmojiHistory"));
    }

    public static void saveEmojiHistory(List<String> history) {
        saveList("EmojiHistory", history);
    }
}
