/*
 * Robolectric tests of when screens place an AdView in their fl_list slot. The main screen does so
 * after its consent update. Other screens do so at once, but only when consent was already
 * recorded. A consent error still starts ads, exactly once.
 */
package com.gallalio.android.valtetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import app.valtetix.ui.ContentCommitHandler;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Banner ads after the consent check. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * The ViewGroup type is inferred from findViewById's generic return.
     */
    static ViewGroup slot(BaseAppActivity activity, int id) {
        return activity.findViewById(id);
    }

    @Test
    public void mainScreenShowsTheBannerOnceTheConsentUpdateSucceeds() throws Exception {
        ValteTixActivity main = Robolectric.buildActivity(ValteTixActivity.class).setup().get();
        // The banner arrives asynchronously, so the test polls until exactly one child appears.
        TestSupport.waitFor(() -> slot(main, R.id.fl_list).getChildCount() == 1);
        assertTrue(slot(main, R.id.fl_list).getChildAt(0) instanceof AdView);
        assertTrue(main.adsManager.canRequestAds());
    }

    @Test
    public void otherScreensShowTheBannerAtOnceOnlyWhenAdsMayBeRequested() {
        BarDecodeActivity before = Robolectric.buildActivity(BarDecodeActivity.class).setup().get();
        assertEquals(0, slot(before, R.id.fl_list).getChildCount());

        // Records consent in shared preferences between the two builds, so only the second screen
        // sees it.
        RuntimeEnvironment.getApplication().getSharedPreferences("consent_stand_in", 0).edit().putBoolean("obtained", true).commit();
        BarDecodeActivity after = Robolectric.buildActivity(BarDecodeActivity.class).setup().get();
        assertTrue(slot(after, R.id.fl_list).getChildAt(0) instanceof AdView);
    }

    @Test
    public void consentErrorStillStartsTheAdsOnce() {
        BarDecodeActivity screen = Robolectric.buildActivity(BarDecodeActivity.class).setup().get();
        ContentCommitHandler failure = new ContentCommitHandler(screen);
        // The error is reported twice to check that the second call adds no second banner.
        failure.onConsentError(new n1.b(2, "no network"));
        failure.onConsentError(new n1.b(2, "no network"));
        assertEquals(1, slot(screen, R.id.fl_list).getChildCount());
        assertTrue(screen.adsInitialized.get());
    }
}
