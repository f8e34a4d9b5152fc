/*
 * Shows a chosen color as its eight-digit ARGB hex code and always accepts the change; for
 * example, white (-1) is shown as #FFFFFFFF.
 */
package app.valtetix.ui;

import android.preference.Preference;

public final class ColorSummaryListener implements Preference.OnPreferenceChangeListener {
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        preference.setSummary(String.format("#%08X", (Integer) obj));
        return true;
    }
}
