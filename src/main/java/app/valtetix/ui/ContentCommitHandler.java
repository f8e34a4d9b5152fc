package app.valtetix.ui;

import android.content.ClipData;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.gallalio.android.valtetix.BaseAppActivity;

import d0.m0_2;
import h0.g_2;

/**
 * Callback that gets notified when the user commits content from the keyboard or when consent fails.
 */
public final class ContentCommitHandler {
    /**
     * It is cast to View when content is passed on and to BaseAppActivity for consent errors, so
     * it must be the matching type for each call.
     */
    public final KeyEvent.Callback callback;

    public ContentCommitHandler(KeyEvent.Callback callback) {
        this.callback = callback;
    }

    /**
     * Called when the user commits content (image, file) from the keyboard.
     * On API 25+ with the read-permission flag set, first requests temporary read permission for the content URI,
     * then passes the content on to the view.
     */
    public boolean commitContent(z1.f_2 inputContentInfo, int flags, Bundle opts) {
        // flag 1: the input method grants read permission for the content URI
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 && (flags & 1) != 0) {
            try {
                ((g_2) inputContentInfo.j_3).d();
            } catch (Exception e) {
                // Without read permission the content cannot be delivered, so the commit is
                // refused.
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                return false;
            }
            // Pass the input content info along in the extras
            Object inputContentInfoObj = ((g_2) inputContentInfo.j_3).b();
            // The bundle is copied so the caller's opts stay unchanged.
            opts = opts == null ? new Bundle() : new Bundle(opts);
            opts.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO",
                    (Parcelable) inputContentInfoObj);
        }
        KeyEvent.Callback receiverOrNull = callback;
        g_2 info = (g_2) inputContentInfo.j_3;
        ClipData clip = new ClipData(info.getDescription(),
                new ClipData.Item(info.c()));
        d0.c_2 builder;
        // source 2: content comes from the input method
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            builder = new z1.f_2(clip, 2);
        } else {
            // Below API 31 the compat builder is filled directly with the same clip and source 2.
            d0.d builderCompat = new d0.d();
            builderCompat.j = clip;
            builderCompat.k = 2;
            builder = builderCompat;
        }
        builder.o(info.e());
        builder.j(opts);
        d0.f_2 payload = builder.d();
        d0.f_2 result = m0_2.k((View) receiverOrNull, payload);
        // The commit counts as handled only when m0_2.k returns null.
        return result == null;
    }

    /** Called when the consent flow fails; logs the error and initializes ads. */
    public void onConsentError(n1.b error) {
        BaseAppActivity act = (BaseAppActivity) callback;
        Log.w("GDPR", error.a + ": " + error.b);
        // Ads are initialised even after a consent error.
        act.initAds();
    }
}
