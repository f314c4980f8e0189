/*
 * Checks KeyMaster's static settings: the language and layout defaults drawn from the device
 * locale, the stored list of email providers with its fallback to defaults, and which setters
 * raise the named flags that getPrefUpdateFlag reports.
 */
package com.obledor.customkeykeyboard.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obledor.customkeykeyboard.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class KeyMasterTest {

    @Test
    @Config(qualifiers = "fr-rFR")
    public void firstRunDefaults() {
        // With a French device locale the first language slot defaults to French and the second is
        // left empty.
        assertEquals(Constants.FRENCH_FR, KeyMaster.getLocaleString(1));
        assertEquals("", KeyMaster.getLocaleString(2));
        assertEquals(Constants.KB_LAYOUT_AZERTY, KeyMaster.getKeyboardLayout(Constants.FRENCH_FR));
        assertEquals(Constants.KB_LAYOUT_QWERTY_TILDE, KeyMaster.getKeyboardLayout(Constants.SPANISH_LAT));
        assertEquals(Constants.KB_LAYOUT_QWERTY, KeyMaster.getKeyboardLayout(Constants.ITALIAN));
        assertEquals("it", KeyMaster.getLocale(Constants.ITALIAN).toString());
        // Five default providers when no list is saved.
        assertEquals(5, KeyMaster.loadEmailProviders().size());

        // An empty saved list falls back to the default providers
        KeyMaster.saveEmailProviders(Collections.emptyList());
        // An empty saved list is treated as none, so loading gives the defaults again.
        assertEquals("gmail.com", KeyMaster.loadEmailProviders().get(0));
        KeyMaster.saveEmailProviders(Arrays.asList("a.org", "b.org"));
        assertEquals(Arrays.asList("a.org", "b.org"), KeyMaster.loadEmailProviders());
    }

    @Test
    @Config(qualifiers = "ja-rJP")
    public void unsupportedDeviceLocaleFallsBackToEnglish() {
        // Japanese has no supported entry, so the first slot falls back to English.
        assertEquals(Constants.ENGLISH, KeyMaster.getLocaleString(1));
    }

    @Test
    public void settersRaiseRebuildFlags() {
        KeyMaster.setNextWordPrediction(false);
        KeyMaster.setReadContacts(true);
        KeyMaster.setAudioEnable(true);
        KeyMaster.setLongPressDelay(250);
        KeyMaster.setShowNumberRow(true);
        // All five flags are up after the five setters above.
        for (String flag : new String[]{"NextWordPredictChange", "ContactsPermChange",
                "EnableAudioChange", "LongPressDelayChange", "KbLayoutChange"}) {
            assertTrue(flag, KeyMaster.getPrefUpdateFlag(flag));
        }
        // None of these setters raises the theme flag.
        assertFalse(KeyMaster.getPrefUpdateFlag("ThemeChange"));
        KeyMaster.setAutoSpace(false);
        assertFalse(KeyMaster.getPrefUpdateFlag("KeyboardChange"));
    }
}
