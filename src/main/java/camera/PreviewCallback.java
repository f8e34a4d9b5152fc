/*
 * Sends one preview frame to the handler that asked for it, as a message carrying width, height
 * and data.
 */
package camera;

import android.hardware.Camera;
import android.os.Handler;

/** Hands one preview frame, with its width and height, to the handler that asked for it. */
public final class PreviewCallback implements Camera.PreviewCallback {
    public final Camera camera;
    public Handler handler;
    public int message;

    public PreviewCallback(Camera camera) {
        this.camera = camera;
    }

    public final void setHandler(Handler handler, int message) {
        this.handler = handler;
        this.message = message;
    }

    @Override
    public final void onPreviewFrame(byte[] data, Camera camera) {
        // A local copy keeps a concurrent setHandler from changing the target between the check
        // and the send.
        Handler target = handler;
        // The size is read from the camera for every frame, so it matches the current preview
        // settings.
        Camera.Size size = this.camera.getParameters().getPreviewSize();
        if (target != null && size != null) {
            target.obtainMessage(message, size.width, size.height, data).sendToTarget();
            // Clearing the handler sends at most one message per request.
            handler = null;
        }
    }
}
