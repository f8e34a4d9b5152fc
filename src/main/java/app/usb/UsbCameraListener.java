package app.usb;

import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.usb.UsbDevice;
import android.util.Log;
import android.view.Surface;

import com.gallalio.android.UVCCamera.Size;
import com.gallalio.android.UVCCamera.UVCCamera;
import com.gallalio.android.valtetix.scanner.ScannerActivity;

import java.util.Collections;
import java.util.HashMap;

import message.MessageHelper;

/**
 * The scanner's USB listener: announces an attached camera and asks for it, opens a granted one
 * as the scanner's camera, and releases it when it is detached.
 */
public final class UsbCameraListener {
    /** The first id recorded for each device name. */
    public final Object payload;
    public Object owner;

    public UsbCameraListener(ScannerActivity scannerActivity) {
        owner = scannerActivity;
        payload = new HashMap<>();
    }
    /**
     * The first id recorded for a device name is kept and later ones are ignored. The map changes
     * under this object's monitor; the camera release runs outside it.
     */
    public void recordUsbDevice(UsbDevice device, UsbDeviceEntry entry) {
        synchronized (UsbCameraListener.this) {
            final String deviceName = device.getDeviceName();
            if (!((HashMap<String, Object>) payload).containsKey(deviceName)) {
                ((HashMap<String, Object>) payload).put(deviceName, entry.info.id);
            }
        }
        if (!ScannerActivity.isCameraDevice((ScannerActivity) owner, device)) {
            return;
        }
        ((ScannerActivity) owner).releaseCamera();
    }
    /**
     * Requests permission only for a UVC device that is not already the camera, while no camera is
     * open and a monitor exists. The toast is shown before the request.
     */
    public void onUsbDeviceAttached(UsbDevice device) {
        if (!UsbDeviceTracker.isUvcDevice(device)) return;
        ScannerActivity scannerActivity = (ScannerActivity) owner;
        if (ScannerActivity.isCameraDevice(scannerActivity, device)) return;
        if (scannerActivity.uvcCamera != null || scannerActivity.usbMonitor == null) return;
        MessageHelper.showMessage(0, scannerActivity, scannerActivity.getString(2131755244) + "\n" + scannerActivity.getDeviceName(device));
        scannerActivity.usbMonitor.requestPermission(device);
    }
    /**
     * Opens a UVC device as the scanner camera unless it already is the camera. Any earlier camera
     * is released first, and camera fields change while holding the activity's monitor.
     */
    public void openUsbCamera(UsbDevice device, UsbDeviceEntry entry) {
        if (!UsbDeviceTracker.isUvcDevice(device)) return;
        if (ScannerActivity.isCameraDevice((ScannerActivity) owner, device)) return;
        ((ScannerActivity) owner).releaseCamera();
        synchronized (((ScannerActivity) owner)) {
            ((ScannerActivity) owner).uvcCamera = new UVCCamera((ScannerActivity) owner);
            try {
                ((ScannerActivity) owner).uvcCamera.open(entry);
                ScannerActivity.loadSupportedSizes((ScannerActivity) owner);
                Size size = ((ScannerActivity) owner).uvcCamera.getUVCDefaultSize();
                if (size != null) {
                    ((ScannerActivity) owner).previewWidth = size.width;
                    ((ScannerActivity) owner).previewHeight = size.height;
                }
                // Size fallback: an unsupported 640x480 switches to the last supported size. Any
                // other unsupported size is reset to 640x480. If that is unsupported too, the
                // sorted list is searched for 640x480, then 1280x720, then its last entry is
                // taken.
                if (!ScannerActivity.isSizeSupported((ScannerActivity) owner, ((ScannerActivity) owner).previewWidth, ((ScannerActivity) owner).previewHeight)) {
                    if (((ScannerActivity) owner).previewWidth == 640 && ((ScannerActivity) owner).previewHeight == 480) {
                        // An empty supportedSizes list makes get(size() - 1) throw. That lands in
                        // the outer catch, which destroys the camera.
                        size = ((ScannerActivity) owner).supportedSizes.get(((ScannerActivity) owner).supportedSizes.size() - 1);
                        ((ScannerActivity) owner).previewWidth = size.width;
                        ((ScannerActivity) owner).previewHeight = size.height;
                    } else {
                        ((ScannerActivity) owner).previewWidth = 640;
                        ((ScannerActivity) owner).previewHeight = 480;
                        if (!ScannerActivity.isSizeSupported((ScannerActivity) owner, 640, 480)) {
                            Collections.sort(((ScannerActivity) owner).supportedSizes, ScannerActivity.sortComparator);
                            size = null;
                            for (Size testSize : ((ScannerActivity) owner).supportedSizes) {
                                if (testSize.width == 640 && testSize.height == 480) {
                                    size = testSize;
                                    break;
                                }
                            }
                            if (size == null) {
                                for (Size testSize : ((ScannerActivity) owner).supportedSizes) {
                                    if (testSize.width == 1280 && testSize.height == 720) {
                                        size = testSize;
                                        break;
                                    }
                                }
                            }
                            if (size == null)
                                size = ((ScannerActivity) owner).supportedSizes.get(((ScannerActivity) owner).supportedSizes.size() - 1);
                            ((ScannerActivity) owner).previewWidth = size.width;
                            ((ScannerActivity) owner).previewHeight = size.height;
                        }
                    }
                }
                // Format fallback: MJPEG at the chosen size, then YUYV at that size, then YUYV at
                // 640x480. After that, only a camera with exactly one supported size tries that
                // size in its own format. Otherwise the camera is destroyed and the method returns
                // after a toast.
                try {
                    ((ScannerActivity) owner).uvcCamera.setPreviewSize(((ScannerActivity) owner).previewWidth, ((ScannerActivity) owner).previewHeight, UVCCamera.FRAME_FORMAT_MJPEG);
                } catch (final IllegalArgumentException e) {
                    Log.e("FRAME_FORMAT", "MJPEG Failed");
                    try {
                        ((ScannerActivity) owner).uvcCamera.setPreviewSize(((ScannerActivity) owner).previewWidth, ((ScannerActivity) owner).previewHeight, UVCCamera.FRAME_FORMAT_YUYV);
                    } catch (final IllegalArgumentException e2) {
                        try {
                            ((ScannerActivity) owner).previewWidth = 640;
                            ((ScannerActivity) owner).previewHeight = 480;
                            ((ScannerActivity) owner).uvcCamera.setPreviewSize(((ScannerActivity) owner).previewWidth, ((ScannerActivity) owner).previewHeight, UVCCamera.FRAME_FORMAT_YUYV);
                        } catch (final IllegalArgumentException e1) {
                            if (((ScannerActivity) owner).supportedSizes.size() != 1) {
                                ((ScannerActivity) owner).uvcCamera.destroy();
                                ((ScannerActivity) owner).uvcCamera = null;
                                MessageHelper.showMessage(1, ((ScannerActivity) owner), ((ScannerActivity) owner).getString(2131755247));
                                return;
                            }
                            size = ((ScannerActivity) owner).supportedSizes.get(0);
                            ((ScannerActivity) owner).previewWidth = size.width;
                            ((ScannerActivity) owner).previewHeight = size.height;
                            try {
                                ((ScannerActivity) owner).uvcCamera.setPreviewSize(size.width, size.height, size.formatFourcc);
                            } catch (final Exception e11) {
                            }
                        }
                    }

                }
            } catch (final Exception e) {
                // Any failure while opening destroys the half-built camera, ignoring errors from
                // destroy. uvcCamera is always cleared and the error text is shown.
                try {
                    if (((ScannerActivity) owner).uvcCamera != null)
                        ((ScannerActivity) owner).uvcCamera.destroy();
                } catch (final Exception e2) {
                } finally {
                    ((ScannerActivity) owner).uvcCamera = null;
                    MessageHelper.showMessage(1, (ScannerActivity) owner, e.getMessage() + "\n" + ((ScannerActivity) owner).getString(2131755182));
                }
            }
            if (((ScannerActivity) owner).uvcCamera != null) {
                ((ScannerActivity) owner).uvcCamera.setErrorCallback(((ScannerActivity) owner).stateListener);
                ((ScannerActivity) owner).uvcCamera.setFrameCallback(((ScannerActivity) owner).menuListener);
                ((ScannerActivity) owner).uvcCamera.startPreview();

                ((ScannerActivity) owner).stopCamera();
            }

            // The old surface is released before a new one is made from the texture. If the
            // texture has no SurfaceTexture yet, the preview display is set to null.
            if (((ScannerActivity) owner).previewSurface != null) {
                ((ScannerActivity) owner).previewSurface.release();
                ((ScannerActivity) owner).previewSurface = null;
            }
            if (((ScannerActivity) owner).uvcCamera != null) {
                SurfaceTexture st = ((ScannerActivity) owner).textureView.getSurfaceTexture();
                if (st != null)
                    ((ScannerActivity) owner).previewSurface = new Surface(st);
                ((ScannerActivity) owner).uvcCamera.setPreviewDisplay(((ScannerActivity) owner).previewSurface);
                ((ScannerActivity) owner).textureView.setAspectRatio((float) ((ScannerActivity) owner).previewWidth / (float) ((ScannerActivity) owner).previewHeight);
                ((ScannerActivity) owner).viewfinderView.previewSize = new Point(((ScannerActivity) owner).previewWidth, ((ScannerActivity) owner).previewHeight);
                ((ScannerActivity) owner).updateTransform();
            }
        }
    }
}
