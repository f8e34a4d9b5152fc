/*
 * Reads and sets the built-in camera's torch through its flash-mode parameters.
 */
package config;

import android.hardware.Camera;

/** The torch of the built-in camera, through its flash mode. */
public final class TorchController {

    public static boolean getTorchState(Camera camera) {
        if (camera == null)
            return false;
        String mode = camera.getParameters().getFlashMode();
        // The flash modes ON and TORCH both count as lit, and a null camera counts as off.
        return Camera.Parameters.FLASH_MODE_ON.equals(mode) || Camera.Parameters.FLASH_MODE_TORCH.equals(mode);
    }

    public static void setTorch(Camera.Parameters parameters, boolean on) {
        // Only changes the parameters object; nothing changes until the caller passes it to
        // Camera.setParameters.
        parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
    }
}
