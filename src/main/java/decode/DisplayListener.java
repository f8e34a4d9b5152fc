/*
 * Forwards display changes to the scanner so it recomputes the preview orientation; added and
 * removed displays are ignored.
 */
package decode;

import android.hardware.display.DisplayManager;

import com.gallalio.android.valtetix.scanner.ScannerActivity;

/** A turned display turns the camera preview with it. */
public final class DisplayListener implements DisplayManager.DisplayListener {
    public final ScannerActivity activity;

    public DisplayListener(ScannerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDisplayAdded(int displayId) {
    }

    @Override
    public final void onDisplayRemoved(int displayId) {
    }

    @Override
    public final void onDisplayChanged(int displayId) {
        // Runs for a change on any display, not only the one showing the scanner.
        activity.updateDisplayOrientation();
    }
}
