/*
 * Shows a toast from any thread by posting it to the activity's UI thread; mode only picks the
 * duration.
 */
package message;

import android.app.Activity;
import android.widget.Toast;

public final class MessageHelper {

    /** Shows the text as a toast on the UI thread; mode 0 is short, any other mode long. */
    public static void showMessage(int mode, Activity activity, String text) {
        activity.runOnUiThread(() -> Toast.makeText(activity, text,
                mode == 0 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show());
    }
}
