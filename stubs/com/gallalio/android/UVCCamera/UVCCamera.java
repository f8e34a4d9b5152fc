/*
 * Stand-in for the UVC camera library's camera (a device, not rebuilt here). It opens a device
 * entry whose connection is open, lists the frame sizes of a plain camera (MJPEG 640x480 and
 * 1280x720, YUYV 640x480), accepts only a listed size, and while previewing feeds the frames it
 * is given (onFrame) to the frame callback.
 */
package com.gallalio.android.UVCCamera;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.usb.UsbDeviceEntry;

public class UVCCamera {
    public static final int FRAME_FORMAT_YUYV = 0;
    public static final int FRAME_FORMAT_MJPEG = 1;

    public interface ErrorCallback {
        void onError(String message);
    }

    public interface ButtonCallback {
        void onButton(int button, int state);
    }

    private final List<Size> sizes = Arrays.asList(new Size(FRAME_FORMAT_MJPEG, 640, 480),
            new Size(FRAME_FORMAT_MJPEG, 1280, 720), new Size(FRAME_FORMAT_YUYV, 640, 480));
    private UsbDeviceEntry entry;
    private Size previewSize;
    private boolean previewing;
    private IFrameCallback frameCallback;

    public UVCCamera(Context context) {
    }

    public void open(UsbDeviceEntry entry) {
        if (entry == null || entry.connection == null)
            throw new IllegalStateException("the device is not open");
        this.entry = entry;
    }

    /** The sizes of one frame format, or of all formats for -1. */
    public List<Size> getSupportedSizeList(int format) {
        List<Size> list = new ArrayList<>();
        for (Size size : sizes)
            if (format == -1 || size.formatFourcc == format)
                list.add(size);
        return list;
    }

    public Size getUVCDefaultSize() {
        return sizes.get(0);
    }

    public void setPreviewSize(int width, int height, int format) {
        for (Size size : sizes) {
            if (size.width == width && size.height == height && size.formatFourcc == format) {
                previewSize = size;
                return;
            }
        }
        throw new IllegalArgumentException("unsupported preview size " + width + "x" + height);
    }

    public void setPreviewDisplay(Surface surface) {
    }

    public void setFrameCallback(IFrameCallback callback) {
        frameCallback = callback;
    }

    public void setErrorCallback(ErrorCallback callback) {
    }

    public void setButtonCallback(ButtonCallback callback) {
    }

    public void startPreview() {
        previewing = previewSize != null;
    }

    public void stopPreview() {
        previewing = false;
    }

    /** A frame from the device, in the preview size, luminance plane first. */
    public void onFrame(byte[] frame) {
        IFrameCallback callback = frameCallback;
        if (previewing && callback != null && callback.needFrame())
            callback.onFrame(ByteBuffer.wrap(frame), previewSize.width, previewSize.height);
    }

    public UsbDevice getDevice() {
        return entry == null ? null : entry.device;
    }

    public void destroy() {
        stopPreview();
        entry = null;
    }
}
