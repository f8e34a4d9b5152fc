/*
 * Shows one padded line of text with the app's name followed by the installed version name; show
 * opens this screen from any activity through an explicit intent.
 */
package com.gallalio.android.common.about;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.gallalio.android.valtetix.R;

/** The About screen: the app's name and version. */
public class AboutActivity extends AppCompatActivity {

    public static void show(Activity activity) {
        activity.startActivity(new Intent(activity, AboutActivity.class));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_about);
        String version;
        // When the package is not found, version becomes empty and the text ends with a lone space
        // after the name.
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        TextView text = new TextView(this);
        // 16 density-independent pixels converted to pixels, for example 32 on a display of
        // density 2.0; the cast drops any fraction.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setText(getString(R.string.app_name) + " " + version);
        setContentView(text);
    }
}
