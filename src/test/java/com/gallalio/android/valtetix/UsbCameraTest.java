/*
 * Checks how ScannerActivity finds, opens, uses and releases USB video cameras under Robolectric.
 * Each test builds UsbDevice objects with device(), registers them with the shadow UsbManager, and
 * only then builds the activity, so the devices are present from its first start. The tests then
 * read the activity's package-visible fields (uvcCamera, usbMonitor, frameDecoder) to check the
 * result. The first test covers the path from an attached, permitted camera to a decoded QR result
 * and on to release after a detach broadcast. The second covers filtering out non-camera devices
 * and opening a camera that lacks permission only after it is picked in the chooser dialog.
 */
package com.gallalio.android.valtetix;

import static com.gallalio.android.valtetix.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.widget.ListView;
import android.widget.TextView;

import com.gallalio.android.valtetix.scanner.ScannerActivity;

import java.nio.ByteBuffer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Scanning with a USB (UVC) camera. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UsbCameraTest {

    /**
     * Builds a device with one configuration holding one interface of the given class; class 14 is
     * the USB video class. The vendor id is always 0x1d6b, so productId and the path-like name are
     * what tell two test devices apart.
     */
    static UsbDevice device(String name, int productId, int interfaceClass, String product) {
        UsbInterface intf = new UsbInterface(0, 0, "if", interfaceClass, 1, 0);
        UsbConfiguration config = new UsbConfiguration(1, "config", 0, 0);
        config.setInterfaces(new UsbInterface[]{intf});
        // A camera is a composite device (class 0xEF, subclass 2); others name their class per interface.
        int deviceClass = interfaceClass == 14 ? 0xef : 0;
        return new UsbDevice.Builder(name, 0x1d6b, productId, deviceClass, deviceClass == 0 ? 0 : 2, 1, "maker", product, "1.0",
                new UsbConfiguration[]{config}, "serial", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "serial";
                    }
                });
    }

    static UsbManager usb() {
        return (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
    }

    @Before
    public void usbHost() {
        // Runs before each test, so every scanner starts on a device that reports USB host support
        // and already holds CAMERA permission.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_USB_HOST, true);
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @Test
    public void attachedUvcCameraIsOpenedDecodesFramesAndIsReleasedWhenDetached() throws Exception {
        UsbDevice camera = device("/dev/bus/usb/001/002", 0x0102, 14, "Webcam");
        // The true flag grants USB permission for this device, so the scanner can open it without
        // asking.
        shadowOf(usb()).addOrUpdateUsbDevice(camera, true);
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class).setup().get();
        // Lets the work the scanner posted to the main looper during setup run, including the
        // toast and the opening of the camera.
        ShadowLooper.idleMainLooper();
        // The toast joins a fixed heading and the product name with a newline.
        assertEquals("USB camera attached\nWebcam", ShadowToast.getTextOfLatestToast());
        assertEquals(camera, scanner.uvcCamera.getDevice());
        // 640 is the width of the first size the UVC camera lists, MJPEG 640x480.
        assertEquals(640, scanner.previewWidth);
        assertEquals("Webcam", scanner.usbMonitor.entries.get(camera).info.productName);
        // The texture arrives after the UVC camera opened: it becomes the UVC preview.
        SurfaceTexture texture = new SurfaceTexture(0);
        scanner.textureView.setSurfaceTexture(texture);
        // The listener is called by hand with a 720x1280 view size; setting the texture alone does
        // not deliver onSurfaceTextureAvailable here.
        scanner.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 720, 1280);
        assertNotNull(scanner.previewSurface);
        // The built-in camera must stay closed while the USB camera supplies the preview.
        assertFalse(scanner.cameraHelper.isOpen());

        Bitmap frame = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.WHITE);
        // The 300x300 code is centred in the 640x480 frame: (640-300)/2 = 170 across and
        // (480-300)/2 = 90 down.
        new Canvas(frame).drawBitmap(TestSupport.barcode("usb scan", "QR_CODE", 300, 300), 170, 90, null);
        // A larger frame came first, as before a change of resolution.
        scanner.frameDecoder.onFrame(ByteBuffer.wrap(new byte[1280 * 720 * 3 / 2]), 1280, 720);
        scanner.frameDecoder.lastDecodeTime = 0;
        // The camera wraps the bytes and hands them to its frame callback at the preview size,
        // 640x480, but only while previewing and only if the callback asks for a frame.
        scanner.uvcCamera.onFrame(TestSupport.luminance(frame));
        waitFor(() -> shadowOf(scanner).getResultIntent() != null);
        assertEquals("usb scan", shadowOf(scanner).getResultIntent().getStringExtra("SCAN_RESULT"));

        // The detach is delivered as a broadcast carrying the device, the same way the system
        // reports it.
        scanner.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, camera));
        ShadowLooper.idleMainLooper();
        assertNull(scanner.uvcCamera);
        // After the detach, the device must be gone from the monitor's list as well as from
        // uvcCamera.
        assertFalse(scanner.usbMonitor.deviceList.contains(camera));
    }

    @Test
    public void otherDevicesAreIgnoredAndTheDialogAsksForThePickedCamera() {
        // Class 3 is the USB HID class, so the keyboard is a device the scanner must not treat as
        // a camera.
        UsbDevice keyboard = device("/dev/bus/usb/001/003", 0x0103, 3, "Keyboard");
        // The camera has an empty product name and is added without permission, so it must be
        // neither opened nor labelled by name.
        UsbDevice camera = device("/dev/bus/usb/001/004", 0x0104, 14, "");
        shadowOf(usb()).addOrUpdateUsbDevice(keyboard, true);
        shadowOf(usb()).addOrUpdateUsbDevice(camera, false);
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // Only the camera is counted, even though the keyboard is attached and permitted.
        assertEquals(1, scanner.usbMonitor.devices.size());
        assertNull(scanner.uvcCamera);

        shadowOf(scanner).clickMenuItem(R.id.action_choose_usb_camera);
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // At first the dialog lists only supported devices, so the keyboard is absent.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(camera, list.getAdapter().getItem(0));
        TextView name = list.getAdapter().getView(0, null, list).findViewById(android.R.id.text1);
        // With no product name, the row shows an id built from the vendor and product ids in
        // upper-case hex: 0x1d6b becomes 1D6B and 0x0104 becomes 0104.
        assertEquals("USB\\VID_1D6B&PID_0104", name.getText().toString());
        TextView path = list.getAdapter().getView(0, null, list).findViewById(android.R.id.text2);
        assertEquals(Color.argb(255, 255, 196, 0), path.getCurrentTextColor());
        // The neutral button switches the list between supported devices and all devices, and its
        // label names the view it switches to.
        assertEquals("All devices", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog all = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The full list shows both the keyboard and the camera.
        assertEquals(2, all.getListView().getAdapter().getCount());
        assertEquals("Supported devices", all.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        all.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog supported = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(1, supported.getListView().getAdapter().getCount());

        // Permission is granted before the pick, so choosing the row can open the camera without a
        // permission prompt.
        shadowOf(usb()).addOrUpdateUsbDevice(camera, true);
        shadowOf(supported).clickOnItem(0);
        ShadowLooper.idleMainLooper();
        assertEquals(camera, scanner.uvcCamera.getDevice());
        assertTrue(scanner.usbMonitor.entries.containsKey(camera));
    }
}
