/*
 * Turns the USB tracker's events into changes to the scanner's camera. An attach shows a toast and
 * asks the activity's monitor for permission. A grant builds a UVCCamera, picks a preview size and
 * frame format, then hooks up callbacks and the preview surface. A detach records the device id
 * and releases the camera if the device is the current one. It reads and writes the activity's
 * fields directly: uvcCamera, preview size, supportedSizes and previewSurface. Camera fields
 * change under the activity's monitor.
 */
package app.usb;

import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.usb.UsbDevice;
import android.util.Log;
import android.view.Surface;

import com.gallalio.android.UVCCamera.Size;
import com.gallalio.android.UVCCamera.UVCCamera;
import com.gallalio.android.valtetix.R;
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
    public final HashMap<String, Integer> deviceIds;
    /**
     * The activity owns every camera field this class reads and writes.
     */
    public final ScannerActivity activity;

    public UsbCameraListener(ScannerActivity scannerActivity) {
        activity = scannerActivity;
        deviceIds = new HashMap<>();
    }
    /**
     * The first id recorded for a device name is kept and later ones are ignored. The map changes
     * under this object's monitor; the camera release runs outside it.
     */
    public void recordUsbDevice(UsbDevice device, UsbDeviceEntry entry) {
        // The monitor guards only the map, so releasing the camera does not hold this lock.
        synchronized (UsbCameraListener.this) {
            final String deviceName = device.getDeviceName();
            if (!deviceIds.containsKey(deviceName)) {
                deviceIds.put(deviceName, entry.info.id);
            }
        }
        // The camera is released only when the detached device is the one in use. Other detached
        // devices only leave their id in the map.
        if (!ScannerActivity.isCameraDevice(activity, device)) {
            return;
        }
        activity.releaseCamera();
    }
    /**
     * Requests permission only for a UVC device that is not already the camera, while no camera is
     * open and a monitor exists. The toast is shown before the request.
     */
    public void onUsbDeviceAttached(UsbDevice device) {
        if (!UsbDeviceTracker.isUvcDevice(device)) return;
        if (ScannerActivity.isCameraDevice(activity, device)) return;
        // Only one USB camera is open at a time, and without a monitor no permission can be asked
        // for.
        if (activity.uvcCamera != null || activity.usbMonitor == null) return;
        MessageHelper.showMessage(0, activity, activity.getString(R.string.usb_device_attached) + "\n" + activity.getDeviceName(device));
        activity.usbMonitor.requestPermission(device);
    }
    /**
     * Opens a UVC device as the scanner camera unless it already is the camera. Any earlier camera
     * is released first, and camera fields change while holding the activity's monitor.
     */
    public void openUsbCamera(UsbDevice device, UsbDeviceEntry entry) {
        if (!UsbDeviceTracker.isUvcDevice(device)) return;
        if (ScannerActivity.isCameraDevice(activity, device)) return;
        // The earlier camera is released before the activity's monitor is taken.
        activity.releaseCamera();
        synchronized (activity) {
            // The camera is stored before open, so the catch below can destroy a half-opened one.
            activity.uvcCamera = new UVCCamera(activity);
            try {
                activity.uvcCamera.open(entry);
                // This runs after open and before the size checks, which read
                // activity.supportedSizes.
                ScannerActivity.loadSupportedSizes(activity);
                Size size = activity.uvcCamera.getUVCDefaultSize();
                // A null default keeps the preview size left from before.
                if (size != null) {
                    activity.previewWidth = size.width;
                    activity.previewHeight = size.height;
                }
                // Size fallback: an unsupported 640x480 switches to the last supported size. Any
                // other unsupported size is reset to 640x480. If that is unsupported too, the
                // sorted list is searched for 640x480, then 1280x720, then its last entry is
                // taken.
                if (!ScannerActivity.isSizeSupported(activity, activity.previewWidth, activity.previewHeight)) {
                    // Example: a default of 800x600 that is unsupported becomes 640x480. If
                    // 640x480 is supported, that size is used as it is.
                    if (activity.previewWidth == 640 && activity.previewHeight == 480) {
                        // An empty supportedSizes list makes get(size() - 1) throw. That lands in
                        // the outer catch, which destroys the camera.
                        size = activity.supportedSizes.get(activity.supportedSizes.size() - 1);
                        activity.previewWidth = size.width;
                        activity.previewHeight = size.height;
                    } else {
                        activity.previewWidth = 640;
                        activity.previewHeight = 480;
                        if (!ScannerActivity.isSizeSupported(activity, 640, 480)) {
                            // The sort fixes which entry counts as the last one in the fallback
                            // below.
                            Collections.sort(activity.supportedSizes, ScannerActivity.sortComparator);
                            size = null;
                            for (Size testSize : activity.supportedSizes) {
                                if (testSize.width == 640 && testSize.height == 480) {
                                    size = testSize;
                                    break;
                                }
                            }
                            if (size == null) {
                                for (Size testSize : activity.supportedSizes) {
                                    if (testSize.width == 1280 && testSize.height == 720) {
                                        size = testSize;
                                        break;
                                    }
                                }
                            }
                            if (size == null)
                                size = activity.supportedSizes.get(activity.supportedSizes.size() - 1);
                            activity.previewWidth = size.width;
                            activity.previewHeight = size.height;
                        }
                    }
                }
                // Format fallback: MJPEG at the chosen size, then YUYV at that size, then YUYV at
                // 640x480. After that, only a camera with exactly one supported size tries that
                // size in its own format. Otherwise the camera is destroyed and the method returns
                // after a toast.
                try {
                    // Each unsupported format or size throws IllegalArgumentException, which is
                    // caught to try the next choice.
                    activity.uvcCamera.setPreviewSize(activity.previewWidth, activity.previewHeight, UVCCamera.FRAME_FORMAT_MJPEG);
                } catch (final IllegalArgumentException e) {
                    Log.e("FRAME_FORMAT", "MJPEG Failed");
                    try {
                        activity.uvcCamera.setPreviewSize(activity.previewWidth, activity.previewHeight, UVCCamera.FRAME_FORMAT_YUYV);
                    } catch (final IllegalArgumentException e2) {
                        try {
                            // The fields are set before the call, so they stay 640x480 if it
                            // fails, unless the single-size branch below replaces them.
                            activity.previewWidth = 640;
                            activity.previewHeight = 480;
                            activity.uvcCamera.setPreviewSize(activity.previewWidth, activity.previewHeight, UVCCamera.FRAME_FORMAT_YUYV);
                        } catch (final IllegalArgumentException e1) {
                            // Zero sizes or more than one size ends here: the camera is gone and
                            // nothing further in this method touches it.
                            if (activity.supportedSizes.size() != 1) {
                                activity.uvcCamera.destroy();
                                activity.uvcCamera = null;
                                MessageHelper.showMessage(1, activity, activity.getString(R.string.usb_format_unsupported));
                                return;
                            }
                            // The only size is tried in its own fourcc format instead of MJPEG or
                            // YUYV.
                            size = activity.supportedSizes.get(0);
                            activity.previewWidth = size.width;
                            activity.previewHeight = size.height;
                            // A failure here is ignored and the camera is kept, so the preview
                            // below still starts.
                            try {
                                activity.uvcCamera.setPreviewSize(size.width, size.height, size.formatFourcc);
                            } catch (final Exception e11) {
                            }
                        }
                    }

                }
            } catch (final Exception e) {
                // Any failure while opening destroys the half-built camera, ignoring errors from
                // destroy. uvcCamera is always cleared and the error text is shown.
                try {
                    // A destroy error is ignored, and finally still clears the camera and shows
                    // the message.
                    if (activity.uvcCamera != null)
                        activity.uvcCamera.destroy();
                } catch (final Exception e2) {
                } finally {
                    activity.uvcCamera = null;
                    // The method goes on with uvcCamera null, so below only the old surface is
                    // released.
                    MessageHelper.showMessage(1, activity, e.getMessage() + "\n" + activity.getString(R.string.usb_open_failed));
                }
            }
            if (activity.uvcCamera != null) {
                // Error and frame callbacks are set before startPreview, so the first frame and
                // any early error reach the activity's listeners.
                activity.uvcCamera.setErrorCallback(activity.stateListener);
                activity.uvcCamera.setFrameCallback(activity.frameDecoder);
                activity.uvcCamera.startPreview();

                activity.stopCamera();
            }

            // The old surface is released before a new one is made from the texture. If the
            // texture has no SurfaceTexture yet, the preview display is set to null.
            if (activity.previewSurface != null) {
                // The old surface is released even when no new camera was opened.
                activity.previewSurface.release();
                activity.previewSurface = null;
            }
            if (activity.uvcCamera != null) {
                // The texture can have no SurfaceTexture yet, and then previewSurface stays null.
                SurfaceTexture st = activity.textureView.getSurfaceTexture();
                if (st != null)
                    activity.previewSurface = new Surface(st);
                activity.uvcCamera.setPreviewDisplay(activity.previewSurface);
                // Example: 640x480 gives an aspect ratio of 640 / 480 ≈ 1.33.
                activity.textureView.setAspectRatio((float) activity.previewWidth / (float) activity.previewHeight);
                // The viewfinder gets the same size as the texture's aspect ratio.
                activity.viewfinderView.previewSize = new Point(activity.previewWidth, activity.previewHeight);
                activity.updateTransform();
            }
        }
    }
}
