/*
 * Ties the camera to the TextureView's lifecycle. A new texture either feeds an open UVC camera or
 * restarts the built-in preview. A resized texture recomputes the orientation, and a destroyed
 * texture stops the camera.
 */
package decode;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

import com.gallalio.android.valtetix.scanner.ScannerActivity;

/**
 * Opens the built-in camera (or gives an open UVC camera its preview surface) once the preview
 * texture exists, and closes the built-in camera when it goes.
 */
public final class SurfaceListener implements TextureView.SurfaceTextureListener {
    public final ScannerActivity activity;

    public SurfaceListener(ScannerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        activity.textureAvailable = true;
        // An open UVC camera gets the new texture as its preview surface; the built-in camera stays closed.
        synchronized (activity) {
            // Checked under the activity's monitor, so uvcCamera and previewSurface are read and
            // swapped as one step against other code that holds that lock.
            if (activity.uvcCamera != null) {
                // The old Surface is released before it is replaced, so it no longer holds the
                // earlier texture.
                if (activity.previewSurface != null)
                    activity.previewSurface.release();
                activity.previewSurface = new Surface(surface);
                activity.uvcCamera.setPreviewDisplay(activity.previewSurface);
                return;
            }
        }
        activity.restartPreview();
    }

    @Override
    public final void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        activity.updateDisplayOrientation();
    }

    @Override
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        activity.textureAvailable = false;
        activity.stopCamera();
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
