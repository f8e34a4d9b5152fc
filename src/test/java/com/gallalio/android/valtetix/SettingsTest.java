/*
 * Checks the settings screen that SettingsFragment builds inside the Preferences activity.
 * Summaries show the current values. The size field refuses 99 and non-numbers, accepts 100, and
 * is enabled only while automatic size is off. The about entry opens the about screen. Changes go
 * straight to onPreferenceChange, which returns false to refuse a value.
 */
package com.gallalio.android.valtetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.Preference;

import app.valtetix.ui.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void settingsShowSummariesRefuseSmallSizesAndOpenAbout() {
        Preferences screen = Robolectric.buildActivity(Preferences.class).setup().get();
        // The fragment is a framework fragment placed in the content frame, so it is found through
        // getFragmentManager.
        SettingsFragment settings = (SettingsFragment) screen.getFragmentManager().findFragmentById(android.R.id.content);
        Preference size = settings.findPreference("Size");
        assertEquals("Level L", settings.findPreference("Error_Level").getSummary().toString());
        assertEquals("Level 2", settings.findPreference("Error_Level_pdf417").getSummary().toString());
        assertEquals("#FF000000", settings.findPreference("foreground_color").getSummary().toString());
        // Nine entries, one for each PDF417 error level from 0 to 8.
        assertEquals(9, ((android.preference.ListPreference) settings.findPreference("Error_Level_pdf417")).getEntries().length);
        assertFalse(size.isEnabled());

        // A refused value returns false; an accepted one becomes the summary.
        assertFalse(settings.onPreferenceChange(size, "99"));
        assertFalse(settings.onPreferenceChange(size, "big"));
        assertTrue(settings.onPreferenceChange(size, "100"));
        assertEquals("100", size.getSummary().toString());
        // Turning automatic size off enables the size field.
        settings.onPreferenceChange(settings.findPreference("Auto_Size"), Boolean.FALSE);
        assertTrue(size.isEnabled());
        settings.onPreferenceChange(settings.findPreference("Error_Level"), "H");
        assertEquals("Level H", settings.findPreference("Error_Level").getSummary().toString());
        Preference background = settings.findPreference("background_color");
        // Colours are shown as #AARRGGBB hex, so 0xFF00FF00 reads #FF00FF00.
        background.getOnPreferenceChangeListener().onPreferenceChange(background, 0xFF00FF00);
        assertEquals("#FF00FF00", background.getSummary().toString());

        Preference about = settings.findPreference("app_about");
        about.getOnPreferenceClickListener().onPreferenceClick(about);
        assertEquals("com.gallalio.android.common.about.AboutActivity",
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
