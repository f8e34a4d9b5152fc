package com.gallalio.android.valtetix;

import android.util.DisplayMetrics;
import android.view.Display;

import androidx.appcompat.app.AppCompatActivity;

import app.valtetix.ui.ConsentResultHandler;
import app.valtetix.ui.ContentCommitHandler;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.internal.ads.bw;
import com.google.android.gms.internal.ads.g1_2;

import java.util.concurrent.atomic.AtomicBoolean;

import consent.ConsentComponent;
import consent.ConsentManager;

public abstract class BaseAppActivity extends AppCompatActivity {
	public final AtomicBoolean adsInitialized = new AtomicBoolean(false);
	public ConsentManager adsManager;

	/**
	 * Called once the mobile ads SDK has been initialized.
	 */
	public abstract void onAdsReady();

	/**
	 * Prepares the activity to show ads. The main activity also starts a
	 * consent information request in the background.
	 */
	public final void prepareAds() {
		adsManager = (ConsentManager) ConsentComponent.get(this).managerProvider.provide();
		// This is an exact class-name match, so subclasses of ValteTixActivity skip the consent
		// request.
		if (getClass().getName().equals(ValteTixActivity.class.getName())) {
			g1_2 builder = new g1_2(5);
			builder.j = false;
			g1_2 request = new g1_2(builder);
			ConsentManager manager = adsManager;
			ConsentResultHandler listener = new ConsentResultHandler(this);
			ContentCommitHandler failureListener = new ContentCommitHandler(this);
			// The flag is set under the manager lock before the task is queued.
			synchronized (manager.lock) {
				manager.requestPending = true;
			}
			// The consent request runs on the background executor; canRequestAds below is checked
			// right away without waiting for it.
			ConsentComponent client = manager.component;
			client.backgroundExecutor.execute(new bw(client, this, request, listener, failureListener));

			// Ads are only initialized once the manager allows requesting them
			if (adsManager.canRequestAds()) {
				initAds();
			}
		} else if (adsManager.canRequestAds()) {
			initAds();
		}
	}

	/**
	 * Creates an adaptive banner ad sized to the screen width and starts loading it.
	 *
	 * @return the banner ad or {@code null} if the ad SDK has not been initialized
	 */
	public final AdView createAdView() {
		// Returns null until initAds has run, so callers must handle a missing banner.
		if (!adsInitialized.get()) {
			return null;
		}
		AdView ad = new AdView(this);
		ad.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float widthPixels = outMetrics.widthPixels;
		float density = outMetrics.density;

		// Pixels divided by density give dp, truncated: 1080 px at density 2.625 gives 411.
		int adWidth = (int) (widthPixels / density);
		ad.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth));
		AdRequest request = new AdRequest.Builder().build();
		ad.loadAd(request);
		return ad;
	}

	/**
	 * Initializes the mobile ads SDK once and notifies the subclass.
	 */
	public final void initAds() {
		// getAndSet lets only the first caller through, even across threads; onAdsReady runs on
		// that caller's thread.
		if (adsInitialized.getAndSet(true)) {
			return;
		}
		MobileAds.initialize(this);
		onAdsReady();
	}
}
