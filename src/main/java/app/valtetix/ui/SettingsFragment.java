/*
 * Preference screen that loads its layout from XML, sets up the error-level lists and size, text
 * and color entries, and keeps their summaries in step with their values. The preferences activity
 * is held only while the fragment is attached, and setup in onActivityCreated is skipped without
 * it. Changes to most entries come back through onPreferenceChange, and the two color entries go
 * to a separate summary listener.
 */
package app.valtetix.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.text.InputType;

import com.jaredrummler.android.colorpicker.ColorPreference;
import com.gallalio.android.valtetix.Preferences;
import com.gallalio.android.valtetix.R;

import util.TextFormatter;

public final class SettingsFragment extends PreferenceFragment implements android.preference.Preference.OnPreferenceChangeListener {
    /**
     * Also read by the about click listener to launch the about screen.
     */
    public Preferences preferencesActivity;
    /**
     * Reused for both error-level lists, so after setup it refers to the pdf417 list.
     */
    public ListPreference listPreference;
    /**
     * Kept so that toggling Auto_Size can enable or disable the size entry.
     */
    public EditTextPreference sizePreference;

    public SettingsFragment() {
    }

    public SettingsFragment(int i) {
    }

    public final void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        if (this.preferencesActivity != null) {
            Preference about = findPreference("app_about");
            // The about entry has its own click listener rather than a change listener.
            about.setOnPreferenceClickListener(new AboutClickListener(SettingsFragment.this));
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.preferencesActivity);
            // Display names and stored values pair by index, so "Level M" stores "M".
            CharSequence[] qrLevelDisplay = new CharSequence[]{"Level L", "Level M", "Level Q", "Level H"};
            CharSequence[] qrLevelValues = new CharSequence[]{"L", "M", "Q", "H"};
            this.listPreference = (ListPreference)findPreference("Error_Level");
            this.listPreference.setEntries(qrLevelDisplay);
            this.listPreference.setEntryValues(qrLevelValues);
            this.listPreference.setOnPreferenceChangeListener(this);
            // Defaults to "L" when nothing is stored; the summary then reads "Level L".
            String lvl = sp.getString("Error_Level", "L");
            this.listPreference.setValue(lvl);
            this.listPreference.setSummary("Level " + lvl);
            // Builds nine entries with stored values "0" to "8".
            CharSequence[] dataMatrixEntries = new CharSequence[9];
            CharSequence[] dataMatrixValues = new CharSequence[9];
            for(int i = 0; i < 9; i++)
            {
                dataMatrixEntries[i] = TextFormatter.concatNumber(i, "Level ");
                dataMatrixValues[i] = Integer.toString(i);
            }
            this.listPreference = (ListPreference)findPreference("Error_Level_pdf417");
            this.listPreference.setEntries(dataMatrixEntries);
            this.listPreference.setEntryValues(dataMatrixValues);
            this.listPreference.setOnPreferenceChangeListener(this);
            // Defaults to "2" when nothing is stored.
            String lvl2 = sp.getString("Error_Level_pdf417", "2");
            this.listPreference.setValue(lvl2);
            this.listPreference.setSummary("Level " + lvl2);
            SwitchPreference autoSizePreference = (SwitchPreference)findPreference("Auto_Size");
            autoSizePreference.setOnPreferenceChangeListener(this);
            boolean auto_size = sp.getBoolean("Auto_Size", true);
            this.sizePreference = (EditTextPreference)findPreference("Size");
            // The size entry is editable only while auto size is off; auto size is on by default,
            // so the entry starts disabled.
            this.sizePreference.setEnabled(!auto_size);
            // The number keyboard is shown here, but onPreferenceChange still checks the value.
            this.sizePreference.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
            this.sizePreference.setOnPreferenceChangeListener(this);
            // Shows the stored size, with "400" as the default.
            this.sizePreference.setSummary(sp.getString("Size", "400"));
            EditTextPreference customTextPreference = (EditTextPreference)findPreference("CustomText");
            customTextPreference.setSummary(sp.getString("CustomText", ""));
            customTextPreference.setOnPreferenceChangeListener(this);
            // One listener instance is shared by both color entries.
            Preference.OnPreferenceChangeListener colorPrefListener = new ColorSummaryListener();
            // Defaults are white for the background and black for the foreground, shown as
            // #FFFFFFFF and #FF000000.
            int bgColor = sp.getInt("background_color", Color.WHITE);
            ColorPreference bgColorPref = (ColorPreference)findPreference("background_color");
            bgColorPref.setSummary(String.format("#%08X", bgColor));
            bgColorPref.setOnPreferenceChangeListener(colorPrefListener);
            int fgColor = sp.getInt("foreground_color", Color.BLACK);
            ColorPreference fgColorPref = (ColorPreference)findPreference("foreground_color");
            fgColorPref.setSummary(String.format("#%08X", fgColor));
            fgColorPref.setOnPreferenceChangeListener(colorPrefListener);
        }
    }

    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        this.preferencesActivity = (Preferences)activity;
    }

    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        addPreferencesFromResource(R.xml.preferences);
    }

    public final void onDetach() {
        super.onDetach();
        this.preferencesActivity = null;
    }

    /**
     * Returning true lets the new value be stored; returning false throws the change away and
     * leaves the summary unchanged.
     */
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        String key = preference.getKey();
        switch (key) {
            case "Error_Level":
            case "Error_Level_pdf417":
                preference.setSummary("Level " + obj);
                return true;
            case "Size":
                // sizes below 100 are rejected
                try {
                    // For example, "50" is rejected, "400" is accepted, and text that cannot be
                    // parsed, such as an empty string, falls into the catch and is also rejected.
                    if (Integer.parseInt((String)obj) < 100) {
                        return false;
                    }
                }
                catch (Exception e) {
                    return false;
                }
                preference.setSummary((String)obj);
                return true;
            case "CustomText":
                preference.setSummary((String)obj);
                return true;
            case "Auto_Size":
                // Turning auto size on disables the size entry, and turning it off enables it
                // again.
                this.sizePreference.setEnabled(!(Boolean) obj);
                return true;
            default:
                // Other keys are accepted without a summary update.
                return true;
        }
    }
}
