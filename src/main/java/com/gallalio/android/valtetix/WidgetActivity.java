/*
 * Hosts the widget list fragment as the whole content.
 */
package com.gallalio.android.valtetix;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.valtetix.ui.WidgetListFragment;

/**
 * The widget's configuration screen: the widget is only added when a barcode is picked.
 */
public class WidgetActivity extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The result is set to cancelled first, so leaving without a pick reports a cancel. The
        // fragment is added only on first creation, not on recreation.
        setResult(RESULT_CANCELED);
        if (savedInstanceState == null)
            getFragmentManager().beginTransaction().replace(android.R.id.content, new WidgetListFragment()).commit();
    }
}
