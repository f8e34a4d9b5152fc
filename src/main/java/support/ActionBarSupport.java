/*
 * Tells whether files go through scoped storage, judged only by the device's SDK level being 29 or
 * higher.
 */
package support;

import android.content.Context;
import android.os.Build;

/**
 * Storage helper of the app.
 */
public final class ActionBarSupport {

    /**
     * True from Android 10 (SDK 29) on, where files are written through MediaStore with a relative
     * path and need no storage permission.
     */
    public static boolean usesScopedStorage(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}
