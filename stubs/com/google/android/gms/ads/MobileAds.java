/*
 * Stand-in for Google Mobile Ads' entry point (an ad service, not rebuilt here).
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    /**
     * Does nothing in this stub, while the SDK starts its own initialization.
     */
    public static void initialize(Context context) {
    }
}
