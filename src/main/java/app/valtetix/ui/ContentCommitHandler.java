package app.valtetix.ui;

import consent.ConsentErrorListener;
import android.content.ClipData;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.gallalio.android.valtetix.BaseAppActivity;

import androidx.core.view.ContentInfoCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;

/**
 * Callback that gets notified when the user commits content from the keyboard or when consent fails.
 */
public final class ContentCommitHandler implements ConsentErrorListener {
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
    public boolean commitContent(InputContentInfoCompat inputContentInfo, int flags, Bundle opts) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1
                && (flags & InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
            try {
                inputContentInfo.requestPermission();
            } catch (Exception e) {
                // Without read permission the content cannot be delivered, so the commit is
                // refused.
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                return false;
            }
            // Pass the input content info along in the extras
            Object inputContentInfoObj = inputContentInfo.unwrap();
            // The bundle is copied so the caller's opts stay unchanged.
            opts = opts == null ? new Bundle() : new Bundle(opts);
            opts.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO",
                    (Parcelable) inputContentInfoObj);
        }
        ClipData clip = new ClipData(inputContentInfo.getDescription(),
                new ClipData.Item(inputContentInfo.getContentUri()));
        ContentInfoCompat payload = new ContentInfoCompat.Builder(clip, ContentInfoCompat.SOURCE_INPUT_METHOD)
                .setLinkUri(inputContentInfo.getLinkUri())
                .setExtras(opts)
                .build();
        ContentInfoCompat result = ViewCompat.performReceiveContent((View) callback, payload);
        // The commit counts as handled only when the view consumed all of the content.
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
