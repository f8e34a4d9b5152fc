/*
 * Owns the built-in camera for the scanner. open picks a camera by facing and attaches the texture
 * and a new autofocus manager; requestPreviewFrame arms one frame at a time for the decode
 * handler; stopPreview stops focusing and the preview. previewing and previewCallback are set by
 * code outside these methods.
 */
package camera;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;

import com.gallalio.android.valtetix.R;

import config.TorchController;

import java.io.IOException;

/**
 * The built-in camera of the scanner. Its fields are read and written under this object's lock.
 */
public final class CameraManager {
    public Camera camera;
    public boolean previewing;
    public PreviewCallback previewCallback;
    /** Degrees the preview frames are turned by for the decoder, set from the display rotation. */
    public int orientation;
    public AutoFocusManager autoFocusManager;

    public synchronized boolean isOpen() {
        return camera != null;
    }

    /** Opens the first camera facing the given way (or the first camera) on the texture. */
    public synchronized void open(SurfaceTexture surface, int facing) throws IOException {
        int count = Camera.getNumberOfCameras();
        // Camera 0 is used when no camera faces the given way.
        int id = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                id = i;
                break;
            }
        }
        camera = Camera.open(id);
        camera.setPreviewTexture(surface);
        // Each open gets its own autofocus manager tied to the new camera.
        autoFocusManager = new AutoFocusManager(camera);
    }

    /** Asks for the next preview frame, which goes to the handler as a decode message. */
    public synchronized void requestPreviewFrame(Handler handler) {
        if (camera != null && previewing && previewCallback != null) {
            previewCallback.setHandler(handler, R.id.decode);
            // The callback is one-shot, so each decoded frame needs another request.
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    public synchronized void stopPreview() {
        if (autoFocusManager != null) {
            autoFocusManager.stop();
            // Dropping the manager means it must be made again before focusing resumes.
            autoFocusManager = null;
        }
        if (camera != null && previewing) {
            camera.stopPreview();
            if (previewCallback != null)
                previewCallback.setHandler(null, 0);
            previewing = false;
        }
    }

    public synchronized boolean isTorchOn() {
        return TorchController.getTorchState(camera);
    }
}
