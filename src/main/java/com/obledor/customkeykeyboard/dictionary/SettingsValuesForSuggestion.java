package com.obledor.customkeykeyboard.dictionary;

/**
 * The settings a suggestion request carries. The word lists here flag no word as offensive, so
 * the flag only travels with the request.
 */
public class SettingsValuesForSuggestion {

    public final boolean mBlockPotentiallyOffensive;

    public SettingsValuesForSuggestion(boolean blockPotentiallyOffensive) {
        mBlockPotentiallyOffensive = blockPotentiallyOffensive;
    }
}
