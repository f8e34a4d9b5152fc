/*
 * Checks the camera scanner against Robolectric's camera shadow. Two cameras are registered before
 * each test, the scanner gets a surface by hand, and frames are pushed in as preview callbacks.
 * Depending on the intent and the preferences, a decoded result is returned to the caller with its
 * extras, added to the stored history, shown as a toast in bulk mode, or opened on the barcode
 * screen in clone mode. Results can also be fed straight to handleScanResult, which skips the
 * camera and the decoder. History is read back from its shared preferences as a JSON array.
 */
package com.gallalio.android.valtetix;

import static com.gallalio.android.valtetix.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.preference.PreferenceManager;

import com.gallalio.android.valtetix.scanner.ScannerActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import camera.CameraManager;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Scanning with the built-in camera. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScannerTest {

    @Before
    public void cameras() {
        // Camera id 0 faces back and id 1 faces front, since the facing constants are 0 and 1, so
        // switching cameras finds a second camera to open.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
        }
    }

    static void grantCamera() {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    static ScannerActivity scanner(Intent intent) {
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class, intent).setup().get();
        SurfaceTexture texture = new SurfaceTexture(0);
        scanner.textureView.setSurfaceTexture(texture);
        // The listener is called by hand with a 720 by 1280 surface, so the scanner has its
        // surface and can open the camera and start the preview.
        scanner.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 720, 1280);
        return scanner;
    }

    /** A camera frame of the camera's preview size with a QR code in its middle. */
    static byte[] frameWithCode(Camera camera, String content) {
        Camera.Parameters parameters = camera.getParameters();
        // The preview size is set to 320 by 240 so that the frame bytes match the size the decoder
        // reads them as.
        parameters.setPreviewSize(320, 240);
        camera.setParameters(parameters);
        Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.WHITE);
        // The 200-pixel code is centred on a white frame: (320 - 200) / 2 = 60 across and (240 -
        // 200) / 2 = 20 down, which leaves a clear white margin around it.
        new Canvas(frame).drawBitmap(TestSupport.barcode(content, "QR_CODE", 200, 200), 60, 20, null);
        return TestSupport.luminance(frame);
    }

    static Intent history() {
        // An explicit intent with no action, for plain scans that neither answer a SCAN request
        // nor clone.
        return new Intent(RuntimeEnvironment.getApplication(), ScannerActivity.class);
    }

    static String storedHistory() {
        // An empty store gives "[]", so parsing never fails and the clone test can compare the
        // string itself.
        return RuntimeEnvironment.getApplication().getSharedPreferences("ValteTix_history", 0).getString("extra_history_data", "[]");
    }

    @Test
    public void cameraFrameWithACodeIsDecodedStoredAndReturnedToTheMainScreen() throws Exception {
        ValteTixActivity main = Robolectric.buildActivity(ValteTixActivity.class).setup().get();
        main.onContextItemSelected(new org.robolectric.fakes.RoboMenuItem(105));
        Intent scan = shadowOf(main).getNextStartedActivity();
        ScannerActivity notYet = Robolectric.buildActivity(ScannerActivity.class, scan).setup().get();
        // Without the camera permission, the scanner only requests it under code 200.
        assertEquals(200, shadowOf(notYet).getLastRequestedPermission().requestCode);

        grantCamera();
        CameraManager opened = new CameraManager();
        // A camera opened by CameraManager alone has not requested autofocus, so the later
        // autofocus check shows that the scanner asked for it. The camera is released before the
        // scanner opens camera 0.
        opened.open(new SurfaceTexture(0), 0);
        assertFalse(shadowOf(opened.camera).hasRequestedAutoFocus());
        opened.camera.release();
        ScannerActivity scanner = scanner(scan);
        Camera camera = scanner.cameraHelper.camera;
        assertTrue(shadowOf(camera).isPreviewing());
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        // The frame passes through the preview callback and the decoder just as a real frame
        // would.
        shadowOf(camera).invokePreviewCallback(frameWithCode(camera, "scanned text"));
        // The scanner is already finishing (the signature check); the result is what counts.
        waitFor(() -> shadowOf(scanner).getResultIntent() != null);

        Intent result = shadowOf(scanner).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        // The result carries the text, format, type and picture bytes, and the scan is already
        // stored in the history.
        assertEquals("scanned text", result.getStringExtra("SCAN_RESULT"));
        assertEquals("QR_CODE", result.getStringExtra("SCAN_RESULT_FORMAT"));
        assertEquals("TEXT", result.getStringExtra("extra_type"));
        assertTrue(result.getByteArrayExtra("extra_bitmap").length > 0);
        assertEquals("scanned text", new JSONArray(storedHistory()).getJSONObject(0).getString("extra_content"));

        // An OK result for request code 4 makes the main screen open BarDecodeActivity with the
        // scanned content.
        main.onActivityResult(4, Activity.RESULT_OK, result);
        Intent shown = shadowOf(main).getNextStartedActivity();
        assertEquals(BarDecodeActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("scanned text", shown.getStringExtra("extra_content"));
    }

    @Test
    public void historyKeepsOneCopyOfARepeatedScanUnlessDuplicatesAreAllowed() throws Exception {
        Activity any = Robolectric.buildActivity(Activity.class).get();
        // A repeat of the same content and result is refused while duplicates are off. A different
        // result counts as new, and with the last argument true the repeat is kept, which leaves
        // three records.
        assertTrue(HistoryListActivity.addToHistory(any, "c", "r", "TEXT", "QR_CODE", "L", false));
        assertFalse(HistoryListActivity.addToHistory(any, "c", "r", "TEXT", "QR_CODE", "L", false));
        assertTrue(HistoryListActivity.addToHistory(any, "c", "other", "TEXT", "QR_CODE", "L", false));
        assertTrue(HistoryListActivity.addToHistory(any, "c", "r", "TEXT", "QR_CODE", "L", true));
        assertEquals(3, new JSONArray(storedHistory()).length());
    }

    static Bitmap picture() {
        return TestSupport.barcode("x", "QR_CODE", 60, 60);
    }

    @Test
    public void scanIntentReturnsItsResultEvenInBulkMode() {
        grantCamera();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("BulkScanMode", true).commit();
        // The SCAN action asks for a returned result, so the result intent is set even though bulk
        // mode is on.
        ScannerActivity scanner = scanner(new Intent("com.google.zxing.client.android.SCAN"));
        scanner.handleScanResult(new Result("4006381333931", null, null, BarcodeFormat.EAN_13), picture());
        Intent result = shadowOf(scanner).getResultIntent();
        assertEquals("com.google.zxing.client.android.SCAN", result.getAction());
        assertEquals("4006381333931", result.getStringExtra("SCAN_RESULT"));
        assertEquals("EAN_13", result.getStringExtra("SCAN_RESULT_FORMAT"));
    }

    @Test
    public void bulkModeShowsEachResultAndGoesOn() {
        grantCamera();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("BulkScanMode", true).commit();
        ScannerActivity scanner = scanner(history());
        scanner.handleScanResult(new Result("first", null, null, BarcodeFormat.QR_CODE), picture());
        // Idling the looper lets the posted toast show. Each result is toasted, and no result
        // intent is set, so the scanner keeps going.
        ShadowLooper.idleMainLooper();
        assertEquals("Scanned:\nfirst", ShadowToast.getTextOfLatestToast());
        scanner.handleScanResult(new Result("second", null, null, BarcodeFormat.QR_CODE), picture());
        ShadowLooper.idleMainLooper();
        assertEquals("Scanned:\nsecond", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(scanner).getResultIntent());
    }

    @Test
    public void cloneModeOpensTheSameBarcodeWithoutStoringIt() {
        grantCamera();
        ValteTixActivity main = Robolectric.buildActivity(ValteTixActivity.class).setup().get();
        // Item 107 starts the scanner in clone mode. A scan then opens the barcode screen with the
        // same text and format, and nothing is written to the history.
        main.onContextItemSelected(new org.robolectric.fakes.RoboMenuItem(107));
        ScannerActivity scanner = scanner(shadowOf(main).getNextStartedActivity());
        scanner.handleScanResult(new Result("CLONE-39", null, null, BarcodeFormat.CODE_39), picture());
        Intent image = shadowOf(scanner).getNextStartedActivity();
        assertEquals(ImageBarcodeActivity.class.getName(), image.getComponent().getClassName());
        assertEquals("CLONE-39", image.getStringExtra("Context"));
        assertEquals("CODE_39", image.getStringExtra("Format"));
        assertEquals("[]", storedHistory());
    }

    @Test
    public void menuTurnsTheTorchSwitchesCameraAndDeniedPermissionAsksAgain() {
        grantCamera();
        ScannerActivity scanner = scanner(history());
        shadowOf(scanner).clickMenuItem(R.id.action_torch);
        // The torch item sets the flash mode to torch, and a second click turns it off.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, scanner.cameraHelper.camera.getParameters().getFlashMode());
        assertTrue(scanner.cameraHelper.isTorchOn());
        shadowOf(scanner).clickMenuItem(R.id.action_torch);
        assertFalse(scanner.cameraHelper.isTorchOn());

        shadowOf(scanner).clickMenuItem(R.id.action_switch_camera);
        // Switching opens camera 1, the front camera registered above, and the helper's
        // orientation becomes 270.
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, scanner.cameraFacing);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(270, scanner.cameraHelper.orientation);

        // A denial (-1) shows a dialog; its positive button, once the looper runs, requests the
        // permission again under code 200.
        scanner.onRequestPermissionsResult(200, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(200, shadowOf(scanner).getLastRequestedPermission().requestCode);
    }
}
