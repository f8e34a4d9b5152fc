/*
 * Opens the shared about screen when the about preference is tapped, using the preferences
 * activity that the settings fragment holds while it is attached.
 */
package app.valtetix.ui;

import android.preference.Preference;

import com.gallalio.android.common.about.AboutActivity;

public final class AboutClickListener implements android.preference.Preference.OnPreferenceClickListener {
    public final SettingsFragment settings;

    public AboutClickListener(SettingsFragment settingsFragment) {
        this.settings = settingsFragment;
    }

    public final boolean onPreferenceClick(Preference preference) {
        AboutActivity.show(this.settings.preferencesActivity);
        // Returning false does not mark the click as handled, so the preference's default click
        // handling still runs.
        return false;
    }
}
