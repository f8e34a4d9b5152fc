/*
 * Dispatches the main screen's two buttons by mode. Mode 0 starts BarcodeListActivity, and any
 * other value opens the About screen through AboutActivity.show.
 */
package app.valtetix.ui;

import android.content.Intent;
import android.view.View;

import com.gallalio.android.valtetix.ValteTixActivity;
import com.gallalio.android.valtetix.BarcodeListActivity;
import com.gallalio.android.common.about.AboutActivity;

public final class ValteTixClickListener implements View.OnClickListener {
    public final ValteTixActivity activity;
    public final int mode;

    public ValteTixClickListener(ValteTixActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0: {
                activity.startActivity(new Intent(activity, BarcodeListActivity.class));
                break;
            }
            default: { // About screen
                AboutActivity.show(activity);
                break;
            }
        }
    }
}
