package app.valtetix.ui;

import consent.ConsentUpdateListener;
import android.util.Log;

import com.gallalio.android.valtetix.BaseAppActivity;

/**
 * Callback for the consent update flow.
 */
public final class ConsentResultHandler implements ConsentUpdateListener {
    public final BaseAppActivity activity;

    public ConsentResultHandler(BaseAppActivity activity) {
        this.activity = activity;
    }

    /**
     * Called when the consent update has finished; error is null on success.
     * Logs error if any, then starts ads if allowed.
     */
    public final void onConsentUpdate(n1.b error) {
        if (error != null) {
            Log.w("GDPR", error.a + ": " + error.b);
        }
        // Ads start only when the ads manager allows it, whether or not an error occurred.
        if (activity.adsManager.canShowAds())
            activity.initAds();
    }
}
