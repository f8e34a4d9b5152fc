package app.valtetix.ui;

import android.preference.Preference;

public final class ColorSummaryListener implements Preference.OnPreferenceChangeListener {
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        int intValue = ((Integer) obj).intValue();
        preference.setSummary(String.format("#%08X", new Object[]{Integer.valueOf(intValue)}));
        return true;
    }
}
