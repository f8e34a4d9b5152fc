package decode;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import com.gallalio.android.valtetix.scanner.ScannerActivity;

/** Opens the built-in camera once the preview texture exists and closes it when it goes. */
public final class SurfaceListener implements TextureView.SurfaceTextureListener {
    public final ScannerActivity activity;

    public SurfaceListener(ScannerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        activity.textureAvailable = true;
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
        return true;
    }

    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
