/*
 * Stand-in for the consent SDK's consent update task (an ad consent service, not rebuilt here):
 * run on the background executor, it records the consent as obtained and reports success on the
 * main thread.
 */
package com.google.android.gms.internal.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import consent.ConsentComponent;
import consent.ConsentErrorListener;
import consent.ConsentUpdateListener;

public final class bw implements Runnable {
    public final ConsentComponent component;
    public final ConsentUpdateListener listener;

    public bw(ConsentComponent component, Activity activity, g1_2 request, ConsentUpdateListener listener,
              ConsentErrorListener failureListener) {
        this.component = component;
        this.listener = listener;
    }

    @Override
    public void run() {
        component.context.getSharedPreferences("consent_stand_in", 0).edit().putBoolean("obtained", true).commit();
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentUpdate(null));
    }
}
