/*
 * Stand-in for the UVC camera library's frame size (a device library, not rebuilt here).
 */
package com.gallalio.android.UVCCamera;

public final class Size {
    public final int formatFourcc;
    public final int width;
    public final int height;

    public Size(int formatFourcc, int width, int height) {
        this.formatFourcc = formatFourcc;
        this.width = width;
        this.height = height;
    }
}
