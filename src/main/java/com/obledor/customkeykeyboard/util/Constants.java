package com.obledor.customkeykeyboard.util;

/**
 * Class containing miscellaneous constant values
 *
 */
public class Constants {

    // Prevent instantiation
    private Constants() {}

    // Supported language codes
    public static final String ENGLISH = "en_US";
    public static final String ENGLISH_UK = "en_GB";
    public static final String SPANISH = "es_ES";
    public static final String SPANISH_LAT = "es_MX";
    public static final String PORTUGUESE_BR = "pt_BR";
    public static final String PORTUGUESE_PT = "pt_PT";
    /**
     * Codes are language_COUNTRY strings except ITALIAN, which has no country part, so it never
     * equals a code such as "it_IT".
     */
    public static final String ITALIAN = "it";
    public static final String FRENCH_CA = "fr_CA";
    public static final String FRENCH_FR = "fr_FR";
    public static final String FRENCH_CH = "fr_CH";
    public static final String GERMAN_DE = "de_DE";
    public static final String GERMAN_CH = "de_CH";
    public static final String DUTCH_NL = "nl_NL";
    public static final String POLISH = "pl_PL";
    public static final String SWEDISH = "sv_SE";
    public static final String RUSSIAN = "ru_RU";
    public static final String FINNISH = "fi_FI";
    public static final String DANISH = "da_DK";
    public static final String NORWEGIAN_NB = "nb_NO";
    
    public static final String COMMON_PREF_FILE = "CommonPrefFile";
    
    // Shared preference files for English language preferences. 
    public static final String CUSTOM_EN_FRONT_KEY_PREF_FILE = "CustomEnglishFrontKeyFile";
    /**
     * Each language has a front and a back file, and the two names must stay distinct or both
     * would share one stored file. Renaming a file name leaves settings saved under the old name
     * behind.
     */
    public static final String CUSTOM_EN_BACK_KEY_PREF_FILE = "CustomEnglishBackKeyFile";
    // Shared preference files for English UK language preferences. 
    public static final String CUSTOM_EN_UK_FRONT_KEY_PREF_FILE = "CustomEnglishUKFrontKeyFile";
    public static final String CUSTOM_EN_UK_BACK_KEY_PREF_FILE = "CustomEnglishUKBackKeyFile";

    // Shared preference files for Spanish language preferences.
    public static final String CUSTOM_ES_FRONT_KEY_PREF_FILE = "CustomSpanishFrontKeyFile";
    public static final String CUSTOM_ES_BACK_KEY_PREF_FILE = "CustomSpanishBackKeyFile";

    // Shared preference files for Spanish LatAm language preferences.
    public static final String CUSTOM_ES_LAT_FRONT_KEY_PREF_FILE = "CustomSpanishLatFrontKeyFile";
    public static final String CUSTOM_ES_LAT_BACK_KEY_PREF_FILE = "CustomSpanishLatBackKeyFile";

    // Shared preference files for Portuguese language preferences.
    public static final String CUSTOM_PT_BR_FRONT_KEY_PREF_FILE = "CustomPortugueseFrontKeyFile";
    public static final String CUSTOM_PT_BR_BACK_KEY_PREF_FILE = "CustomPortugueseBackKeyFile";

    // Shared preference files for Portuguese PT language preferences.
    public static final String CUSTOM_PT_PT_FRONT_KEY_PREF_FILE = "CustomPortuguesePTFrontKeyFile";
    public static final String CUSTOM_PT_PT_BACK_KEY_PREF_FILE = "CustomPortuguesePTBackKeyFile";
    
    // Shared preference files for French language preferences. 
    public static final String CUSTOM_FR_FRONT_KEY_PREF_FILE = "CustomFrenchFrontKeyFile";
    public static final String CUSTOM_FR_BACK_KEY_PREF_FILE = "CustomFrenchBackKeyFile";

    // Shared preference files for French-Canada language preferences.
    public static final String CUSTOM_FR_CA_FRONT_KEY_PREF_FILE = "CustomFrenchCAFrontKeyFile";
    public static final String CUSTOM_FR_CA_BACK_KEY_PREF_FILE = "CustomFrenchCABackKeyFile";

    // Shared preference files for French-Switz language preferences.
    public static final String CUSTOM_FR_CH_FRONT_KEY_PREF_FILE = "CustomFrenchCHFrontKeyFile";
    public static final String CUSTOM_FR_CH_BACK_KEY_PREF_FILE = "CustomFrenchCHBackKeyFile";

    // Shared preference files for Italian language preferences.
    public static final String CUSTOM_IT_FRONT_KEY_PREF_FILE = "CustomItalianFrontKeyFile";
    public static final String CUSTOM_IT_BACK_KEY_PREF_FILE = "CustomItalianBackKeyFile";
    
    // Shared preference files for German language preferences.
    public static final String CUSTOM_DE_FRONT_KEY_PREF_FILE = "CustomGermanFrontKeyFile";
    public static final String CUSTOM_DE_BACK_KEY_PREF_FILE = "CustomGermanBackKeyFile";
    
    // Shared preference files for German-Switz language preferences.
    public static final String CUSTOM_DE_CH_FRONT_KEY_PREF_FILE = "CustomGermanCHFrontKeyFile";
    public static final String CUSTOM_DE_CH_BACK_KEY_PREF_FILE = "CustomGermanCHBackKeyFile";
    
    // Shared preference files for Dutch language preferences.
    public static final String CUSTOM_NL_FRONT_KEY_PREF_FILE = "CustomDutchFrontKeyFile";
    public static final String CUSTOM_NL_BACK_KEY_PREF_FILE = "CustomDutchBackKeyFile";
    
    // Shared preference files for Polish language preferences.
    public static final String CUSTOM_PL_FRONT_KEY_PREF_FILE = "CustomPolishFrontKeyFile";
    public static final String CUSTOM_PL_BACK_KEY_PREF_FILE = "CustomPolishBackKeyFile";
    
    // Shared preference files for Swedish language preferences.
    public static final String CUSTOM_SV_FRONT_KEY_PREF_FILE = "CustomSwedishFrontKeyFile";
    public static final String CUSTOM_SV_BACK_KEY_PREF_FILE = "CustomSwedishBackKeyFile";
    
    // Shared preference files for Russian language preferences.
    public static final String CUSTOM_RU_FRONT_KEY_PREF_FILE = "CustomRussianFrontKeyFile";
    public static final String CUSTOM_RU_BACK_KEY_PREF_FILE = "CustomRussianBackKeyFile";
    
    // Shared preference files for Finnish language preferences.
    public static final String CUSTOM_FI_FRONT_KEY_PREF_FILE = "CustomFinnishFrontKeyFile";
    public static final String CUSTOM_FI_BACK_KEY_PREF_FILE = "CustomFinnishBackKeyFile";    
    
    // Shared preference files for Danish language preferences.
    public static final String CUSTOM_DA_FRONT_KEY_PREF_FILE = "CustomDanishFrontKeyFile";
    public static final String CUSTOM_DA_BACK_KEY_PREF_FILE = "CustomDanishBackKeyFile";
     
    // Shared preference files for Norwegian NB language preferences.
    public static final String CUSTOM_NB_FRONT_KEY_PREF_FILE = "CustomNorwegianNBFrontKeyFile";
    public static final String CUSTOM_NB_BACK_KEY_PREF_FILE = "CustomNorwegianNBBackKeyFile";
          
    // Maximum of two languages are supported at this point.
    public static final int MAX_LANGUAGES_ALLOWED = 2;
    
    // Custom keyboard codes that are not generated by user preference.
    public static final int SHIFT_KEYCODE = -1;
    /**
     * -1, -2 and -5 equal KEYCODE_SHIFT, KEYCODE_MODE_CHANGE and KEYCODE_DELETE of
     * android.inputmethodservice.Keyboard.
     */
    public static final int DELETE_KEYCODE = -5;
    public static final int MODE_CHANGE_KEYCODE = -2;
    /**
     * Space, enter and tab use the characters' own codes, so they are the only positive key codes
     * here.
     */
    public static final int SPACE_KEYCODE = ' ';                                                // 32
    public static final int ENTER_KEYCODE = '\n';                                               // 10
    public static final int TAB_KEYCODE = '\t';                                                 // 9
    /**
     * Codes from -101 down stay clear of the platform's small negative codes, and each value must
     * stay unique.
     */
    public static final int MIC_KEYCODE = -101;
    public static final int EMOJI_KEYCODE = -102;
    public static final int UPPER_OUTBOUND_KEYCODE = -103;
    public static final int LOWER_OUTBOUND_KEYCODE = -104;
    public static final int LANGUAGE_SWITCH_KEYCODE = -105;
    public static final int MAIN_KEYBOARD_KEYCODE = -106;
    public static final int CURSOR_MOVE_LEFT = -107;
    public static final int CURSOR_MOVE_RIGHT = -108;
    public static final int FORWARD_DELETE = -109;
    public static final int EMOJI_CHAR_KEYCODE = -110;
    public static final int HANDWRITING_CHAR_KEYCODE = -111;
    
    /**
     * These two sit apart from both the character codes and the -101 to -111 range.
     */
    public static final int EMPTY_KEYCODE = -1000;
    public static final int VOID_KEYCODE = -1001;
    
    public static final int DEFAULT_VIBRATION_INTENSITY_MS = 20;
    /**
     * A negative value can never be a real duration, so these mark the system-default choices.
     */
    public static final int SYSTEM_DEFAULT_VIBRATION_INTENSITY = -1;
    public static final int SYSTEM_DEFAULT_VIBRATION_INTENSITY_SMALL = -2;
    public static final int MAX_VIBRATION_MS = 50;
    /**
     * Durations run from 5 to 50 ms in steps of 5, which gives 10 settings: (50 - 5) / 5 + 1. The
     * default of 20 lies on that grid.
     */
    public static final int VIBRATION_MIN_DURATION = 5;
    public static final int VIBRATION_STEP = 5;
    
    public static final int BOTTOM_ROW_NUMBER = 4;
    /**
     * By default five of the seven slots are filled, which is between the minimum of 3 and the
     * maximum of 7.
     */
    public static final int DEFAULT_BOTTOM_ROW_BUTTON_NUMBER = 5;
    /**
     * A row holds 3 to 7 keys. Both default arrays are 7 long, so every allowed count has a slot.
     */
    public static final int MIN_BOTTOM_ROW_KEYS = 3;
    public static final int MAX_BOTTOM_ROW_KEYS = 7;
    public static final int MIN_BUTTON_SIZE_PCT = 10;
    // This will be the default bottom row
    public static final int[] DEFAULT_KEY_CODES = {
            MODE_CHANGE_KEYCODE,
            ',',
            SPACE_KEYCODE,
            '.',
            ENTER_KEYCODE,
            0,
            0
    };

    /**
     * One width per key, parallel to DEFAULT_KEY_CODES. The five used widths sum to 100 (20 + 10 +
     * 40 + 10 + 20) and each is at least MIN_BUTTON_SIZE_PCT. The unused slots are 0 to match the
     * 0 codes.
     */
    public static final int[] DEFAULT_SIZE_PCT = {20, 10, 40, 10, 20, 0, 0};
    
    // Customkey dictionary
    public static final String CUSTOMKEY_EXPORT_DICTIONARY_FILE_NAME = "Customkey_user_dictionary.txt";
    public static final String CUSTOMKEY_EXPORT_DICTIONARY_HEADER = "### Customkey user dictionary:";
    public static final String GBOARD_EXPORT_DICTIONARY_HEADER = "# Gboard Dictionary version:1";
    public static final String CMD_RESTART_KEYBOARD = "com.obledor.customkeykeyboard.restartKeyboard";
    
    // ----------------------------------------------------------------------------------------
    // * DO NOT CHANGE THE NUMBERS BELOW
    // 
    // The below are the keyboard layout identifiers.

    // ** Custom keyboard layouts **
		public static final int KB_LAYOUT_QWERTY = 0; 		  // [qwerty]
		public static final int KB_LAYOUT_QWERTY_TILDE = 1;   // [qwerty-tilde]
		public static final int KB_LAYOUT_QWERTZ = 2;		  // [qwertz]
		public static final int KB_LAYOUT_AZERTY = 3; 		  // [azerty]
		public static final int KB_LAYOUT_DVORAK = 4;		  // [dvorak]
		public static final int KB_LAYOUT_COLEMAK = 5;		  // [colemak]
		public static final int KB_LAYOUT_QWERTY_DANISH = 6; //[qwerty-danish]
        public static final int KB_LAYOUT_QWERTY_SWEDISH = 7; // [qwerty_swedish]
        public static final int KB_LAYOUT_QWERTY_APOS = 8;   // QWERTY with apostrophe
        public static final int KB_LAYOUT_QWERTZ_GERMAN = 9; // qwertz_german
        public static final int KB_LAYOUT_ALPHABETIC = 10;      // alphabetic
        public static final int KB_LAYOUT_NUYKEH = 11;          // nuykeh
        public static final int KB_LAYOUT_NUYKEH_COMPACT = 12;  // nuykeh_compact
        public static final int KB_LAYOUT_RBEPT = 13;           // rbept
        public static final int KB_LAYOUT_RBEPT_COMPACT = 14;   // rbept_compact
        /**
         * Ids run from 0 to 15 with no gaps or repeats, so a new layout would take 16.
         */
        public static final int KB_LAYOUT_RWEPT = 15;           // rwept

    // ----------------------------------------------------------------------------------------

}
