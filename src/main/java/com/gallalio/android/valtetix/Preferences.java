/*
 * Hosts the settings fragment as the whole content and lets the action bar's up arrow close the
 * screen.
 */
package com.gallalio.android.valtetix;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.valtetix.ui.SettingsFragment;

/**
 * The settings screen. It is a FragmentActivity, which the colour picker needs for its dialog.
 */
public class Preferences extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null)
            getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Up only finishes this screen; it does not start a parent activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
