/*
 * Starts or stops the history fragment's network link when the switch is toggled, and updates the
 * switch label to match. It does nothing while the fragment is detached.
 */
package app.valtetix.ui;

import android.widget.CompoundButton;

import com.gallalio.android.valtetix.PcLink;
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
                // An existing link is reused, so toggling on again does not create a second one.
                if (historyFragment.pcLink == null) {
                    historyFragment.pcLink = new PcLink(historyFragment.activity);
                }
                // The history-sending flag is set before start, so the link starts with that
                // option already on.
                historyFragment.pcLink.sendHistory = true;
                historyFragment.pcLink.start();
                // The label is built from a format resource filled with the link's address.
                compoundButton.setText(String.format(historyFragment.getString(R.string.using_s_as_screen_brightness), historyFragment.pcLink.address));
            } else {
                // The link is dropped after stopping, so the next switch-on creates a fresh one.
                if (historyFragment.pcLink != null) {
                    historyFragment.pcLink.stop();
                    historyFragment.pcLink = null;
                }
                compoundButton.setText(R.string.to_large_size);
            }
        }
    }
}
