/*
 * Stand-in for the UVC camera library's frame callback (a device library, not rebuilt here).
 */
package com.gallalio.android.UVCCamera;

import java.nio.ByteBuffer;

public interface IFrameCallback {
    boolean needFrame();

    void onFrame(ByteBuffer frame, int width, int height);

    void onFrameRateUpdated(float fps);
}
