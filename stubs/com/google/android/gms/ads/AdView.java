/*
 * Stand-in for Google Mobile Ads' banner view (an ad service, not rebuilt here): a plain view
 * that shows the word "Ad".
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    public AdView(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
        setMinHeight((int) (adSize.height * getResources().getDisplayMetrics().density));
    }

    /**
     * Loads nothing in this stub, unlike the SDK, which fetches an ad and shows it.
     */
    public void loadAd(AdRequest request) {
    }
}
