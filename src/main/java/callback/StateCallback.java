/*
 * Handles an error from the USB camera. The message is shown at once, and the camera release and
 * built-in preview restart are posted to the UI thread in that order.
 */
package callback;

import com.gallalio.android.UVCCamera.UVCCamera;
import com.gallalio.android.valtetix.scanner.ScannerActivity;

import message.MessageHelper;

/** A failing USB camera is released and the scanner goes back to the built-in camera. */
public final class StateCallback implements UVCCamera.ErrorCallback {
    public final ScannerActivity activity;

    public StateCallback(ScannerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onError(String message) {
        MessageHelper.showMessage(1, activity, message);
        activity.runOnUiThread(() -> {
            activity.releaseCamera();
            activity.restartPreview();
        });
    }
}
