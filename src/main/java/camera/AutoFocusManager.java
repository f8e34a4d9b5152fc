/*
 * Keeps an auto or macro focus mode refocusing. start asks for a focus, and each callback posts
 * another start 2 s later while active; stop breaks the chain. All three are synchronized on this
 * object.
 */
package camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

/**
 * Refocuses the built-in camera every two seconds when its focus mode needs asking (auto or
 * macro); other modes focus by themselves.
 */
public final class AutoFocusManager implements Camera.AutoFocusCallback {
    public final Camera camera;
    public final boolean useAutoFocus;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public boolean active;

    public AutoFocusManager(Camera camera) {
        this.camera = camera;
        String mode = camera.getParameters().getFocusMode();
        // The mode is read once at construction, so a later parameter change is not seen.
        useAutoFocus = Camera.Parameters.FOCUS_MODE_AUTO.equals(mode) || Camera.Parameters.FOCUS_MODE_MACRO.equals(mode);
    }

    public synchronized void start() {
        if (!useAutoFocus)
            return;
        // active is set before the request, so the callback schedules the next round.
        active = true;
        try {
            camera.autoFocus(this);
        } catch (RuntimeException e) {
            // No preview yet, or the camera is busy: the next start tries again.
        }
    }

    public synchronized void stop() {
        active = false;
        // Pending restarts are removed even in modes that never schedule any.
        handler.removeCallbacksAndMessages(null);
        if (!useAutoFocus)
            return;
        try {
            camera.cancelAutoFocus();
        } catch (RuntimeException e) {
        }
    }

    @Override
    public synchronized void onAutoFocus(boolean success, Camera camera) {
        if (active)
            handler.postDelayed(this::start, 2000L);
    }
}
