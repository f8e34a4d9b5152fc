package app.valtetix.ui;

import android.widget.CompoundButton;

import com.google.android.gms.internal.ads.jo1;
import com.gallalio.android.valtetix.R;

public final class HistorySwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final HistoryFragment fragment;

    public HistorySwitchListener(HistoryFragment historyFragment) {
        this.fragment = historyFragment;
    }

    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        HistoryFragment historyFragment = this.fragment;
        if (historyFragment.activity != null) {
            if (isChecked) {
                if (historyFragment.previewHelper == null) {
                    historyFragment.previewHelper = new jo1(historyFragment.activity);
                }
                historyFragment.previewHelper.b = true;
                historyFragment.previewHelper.b();
                compoundButton.setText(String.format(historyFragment.getString(R.string.using_s_as_screen_brightness), (String) historyFragment.previewHelper.f));
            } else {
                jo1 jo1Var = historyFragment.previewHelper;
                if (jo1Var != null) {
                    jo1Var.c();
                    historyFragment.previewHelper = null;
                }
                compoundButton.setText(R.string.to_large_size);
            }
        }
    }
}
