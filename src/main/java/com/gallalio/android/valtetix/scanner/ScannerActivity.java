/*
 * Runs a barcode scanning screen that can decode from the built-in camera, through CameraManager
 * and a DecodeHandler, or from a USB UVC camera whose frames are decoded by the shared
 * MultiFormatReader. onCreate builds the toolbar, reads the launch intent's clone, scan-to-PC and
 * bulk options, and asks for camera permission; once the permission is held, setupUsbDeviceFilter
 * configures the reader and the USB tracker. onStart and restartPreview open the built-in camera
 * on the texture, and onStop stops the decode thread, the camera, the USB tracker and any UVC
 * camera, in that order. handleScanResult takes a decoded result, records it and plays a beep. It
 * then either opens the clone screen, sends JSON to the PC link, shows a bulk-scan message or
 * returns a result intent. The listener objects are built with this activity and read and write
 * its public fields, so those fields are shared state.
 */
package com.gallalio.android.valtetix.scanner;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.display.DisplayManager;
import android.hardware.usb.UsbDevice;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.gallalio.android.UVCCamera.Size;
import com.gallalio.android.UVCCamera.UVCCamera;
import com.gallalio.android.valtetix.ValteTixActivity;
import com.gallalio.android.valtetix.HistoryListActivity;
import com.gallalio.android.valtetix.ImageBarcodeActivity;
import com.gallalio.android.valtetix.PcLink;
import com.gallalio.android.valtetix.R;

import util.ScanConfig;

import camera.AutoFocusManager;
import camera.CameraManager;

import config.TorchController;

import app.usb.ScannerCallback;
import app.usb.UsbCameraListener;
import app.usb.UsbDeviceDialog;
import app.usb.UsbDeviceEntry;
import usb.UsbDeviceFilter;
import app.usb.UsbDeviceTracker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import text.TextFormatter;

import callback.StateCallback;

import decode.DialogButtonListener;
import decode.FormatSets;
import decoder.FrameDecoder;
import decode.BeepPlayer;
import decoder.DecodeHandler;
import decoder.DecodeThread;
import decoder.ResultPointCollector;
import decoder.ScanResultHandler;
import decode.SurfaceListener;
import decode.DisplayListener;

import message.MessageHelper;

public class ScannerActivity extends AppCompatActivity implements ScannerCallback {

    public static final ScanConfig sortComparator = new ScanConfig(3);

    /**
     * Wraps the built-in camera; its monitor guards the camera field, so every read or release of
     * cameraHelper.camera in this class happens inside synchronized (cameraHelper).
     */
    public final CameraManager cameraHelper = new CameraManager();
    public ViewfinderView viewfinderView;
    public AspectRatioFillTextureView textureView;
    /**
     * restartPreview opens the camera only while this is true; onCreate resets it to false before
     * the layout exists.
     */
    public boolean textureAvailable;
    /**
     * When true, results skip the history check and open ImageBarcodeActivity instead of being
     * returned.
     */
    public boolean isClone = false;
    /**
     * In bulk mode handleScanResult returns before finish(), so the screen stays open and keeps
     * scanning.
     */
    public boolean bulkScanMode = false;
    /**
     * Created on the first successful openCamera and reused on later reopens until stopCamera sets
     * it back to null.
     */
    public DecodeHandler decoder;

    /**
     * Toggled between back and front by the switch-camera menu item; updateDisplayOrientation uses
     * it to pick the orientation and mirroring.
     */
    public int cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;

    public int previewWidth = 1280;
    public int previewHeight = 720;

    /**
     * Stays null when the device has no USB host feature or before setupUsbDeviceFilter has run,
     * so each use checks for null.
     */
    public UsbDeviceTracker usbMonitor;
    public UVCCamera uvcCamera;
    /**
     * Filled only by loadSupportedSizes while a UVC camera is attached.
     */
    public List<Size> supportedSizes;
    /**
     * Released and cleared together with the UVC camera in releaseCamera.
     */
    public Surface previewSurface;

    /**
     * Its format hints and result-point callback are set only in setupUsbDeviceFilter.
     */
    public final MultiFormatReader frameReader = new MultiFormatReader();

    public final ScanResultHandler scanResultHandler = new ScanResultHandler(this);
    public final SurfaceListener surfaceTextureListener = new SurfaceListener(this);
    public final DisplayListener displayListener = new DisplayListener(this);
    public final UsbCameraListener usbListener = new UsbCameraListener(this);
    public final StateCallback stateListener = new StateCallback(this);
    public final FrameDecoder frameDecoder = new FrameDecoder(this);
    /**
     * Non-null only when the intent asked for scan-to-PC and carried no clone extra; it then
     * redirects every result in handleScanResult.
     */
    public PcLink pcSender;

    /**
     * Matches the built-in preview to the current screen rotation, stores the matching orientation
     * on cameraHelper, mirrors the overlay for the front camera and sizes the texture; it returns
     * without change when the camera is closed or has no parameters or preview size.
     */
    public final void updateDisplayOrientation() {
        if (!cameraHelper.isOpen())
            return;
        final Camera.Size previewSize;
        {
            final Camera.Parameters parameters;
            // The camera is read under the helper's lock because stopCamera clears the same field
            // under that lock.
            synchronized (cameraHelper) {
                final Camera camera = cameraHelper.camera;
                parameters = camera == null ? null : camera.getParameters();
            }
            if (parameters == null)
                return;
            previewSize = parameters.getPreviewSize();
            if (previewSize == null)
                return;
        }
        final Configuration config = getResources().getConfiguration();
        int rotation =  ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        // Rotation 0 while in landscape is handled as rotation 90.
        if (rotation == Surface.ROTATION_0 && config.orientation == Configuration.ORIENTATION_LANDSCAPE)
            rotation = Surface.ROTATION_90;

        // Each front-camera orientation is the back-camera value turned by 180 degrees. For
        // example, ROTATION_90 gives display orientation 0 with orientation 0 for the back camera
        // and 180 for the front.
        switch (rotation)
        {
            case Surface.ROTATION_0:
                cameraHelper.camera.setDisplayOrientation(90);
                cameraHelper.orientation = cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK ? 90 : 270;
                break;
            case Surface.ROTATION_90:
                cameraHelper.camera.setDisplayOrientation(0);
                cameraHelper.orientation = cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK ? 0 : 180;
                break;
            case Surface.ROTATION_180:
                cameraHelper.camera.setDisplayOrientation(270);
                cameraHelper.orientation = cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK ? 270 : 90;
                break;
            case Surface.ROTATION_270:
                cameraHelper.camera.setDisplayOrientation(180);
                cameraHelper.orientation = cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK ? 180 : 0;
                break;
        }
        // The front camera's overlay is flipped horizontally at rotations 0 and 180 and vertically
        // at 90 and 270; the back camera is never flipped.
        if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK)
        {
            viewfinderView.setScaleX(1.0f);
            viewfinderView.setScaleY(1.0f);
        }
        else
        {
            viewfinderView.setScaleX(rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180 ? -1.0f : 1.0f);
            viewfinderView.setScaleY(rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270 ? -1.0f : 1.0f);
        }

        // Example: with a 1280x720 preview at ROTATION_90 the aspect ratio is 1280/720, about
        // 1.78, and the overlay size is (1280, 720); in a portrait rotation it is 720/1280 =
        // 0.5625 with width and height swapped to (720, 1280).
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)
        {
            textureView.setAspectRatio((float) previewSize.width / previewSize.height);
            viewfinderView.previewSize = new Point(previewSize.width, previewSize.height);
        }
        else
        {
            textureView.setAspectRatio((float) previewSize.height / previewSize.width);
            viewfinderView.previewSize = new Point(previewSize.height, previewSize.width);
        }
    }

    /**
     * Builds a themed toolbar with a white title; onCreate and onConfigurationChanged each call it
     * to get a new instance.
     */
    public final Toolbar createToolbar() {
        final Toolbar toolbar = new Toolbar(new ContextThemeWrapper(this, R.style.ScannerToolbarTheme) ,null);
        toolbar.setTitle(toolbar.getContext().getText(R.string.scanner_title));
        toolbar.setTitleTextAppearance(this, R.style.ScannerToolbarTitle);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setPopupTheme(R.style.ScannerPopupTheme);
        return toolbar;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the display awake while the scanner is on screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        textureAvailable = false;

        setContentView(R.layout.activity_scanner);

        if (!ValteTixActivity.isSignatureValid(this)) {
            finish();
        }

        final LinearLayout container = findViewById(R.id.container);
        final Toolbar toolbar = createToolbar();
        container.addView(toolbar);

        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        viewfinderView = findViewById(R.id.viewfinder_view);
        textureView = findViewById(R.id.texture_view);
        textureView.setSurfaceTextureListener(surfaceTextureListener);

        // Without an intent, the mode flags keep their defaults and no permission request or USB
        // setup happens here.
        final Intent intent = getIntent();
        if(intent == null) return;

        bulkScanMode = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("BulkScanMode", false);
        // Explicit scanner actions always scan one code and return it, whatever the bulk
        // preference says.
        if ("ValteTix.Scanner".equals(intent.getAction()) || "com.google.zxing.client.android.SCAN".equals(intent.getAction()))
            bulkScanMode = false;

        // A clone extra takes precedence; scan-to-PC is looked at only when that extra is absent.
        if (intent.hasExtra("extra_is_clone"))
            isClone = intent.getBooleanExtra("extra_is_clone", false);
        else if (intent.getBooleanExtra("extra_scan_to_pc", false)) {
            final TextView tv = findViewById(R.id.connection_text);
            pcSender = new PcLink(this);
            // The address text is filled only when the link starts, but the label is made visible
            // either way.
            if (pcSender.start()) {
                tv.setText(String.format(getString(R.string.pc_link_address), pcSender.address));
            }
            tv.setVisibility(View.VISIBLE);
        }

        // Request code 200 is the only code onRequestPermissionsResult acts on; when the
        // permission is already held, USB setup runs at once.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 200);
        }
        else
            setupUsbDeviceFilter();
    }

    /**
     * Does nothing without camera permission or when the camera is already open. Open failures are
     * logged and swallowed; updateDisplayOrientation then returns early because the camera is
     * still closed.
     */
    public final void openCamera(final SurfaceTexture surface) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            return;
        if (cameraHelper.isOpen())
            return;
        try {
            cameraHelper.open(surface, cameraFacing);
            if (decoder == null)
                decoder = new DecodeHandler(this, cameraHelper);
        } catch (final Exception e) {
            Log.e("initCamera", "error");
        }
        updateDisplayOrientation();
    }

    /**
     * Tears down the UVC camera and its preview surface under the activity's lock. The field is
     * cleared before destroy so other code sees no camera during teardown, and destroy errors are
     * ignored.
     */
    public final void releaseCamera()
    {
        synchronized (this) {
            if (uvcCamera != null) {
                uvcCamera.stopPreview();
                UVCCamera camera = uvcCamera;
                uvcCamera = null;
                try {
                    camera.setButtonCallback(null);
                    camera.destroy();
                } catch (final Exception e) {
                } finally {
                    uvcCamera = null;
                }
            }
            if (previewSurface != null) {
                previewSurface.release();
                previewSurface = null;
            }
        }
    }

    /**
     * Returns early without a USB host feature, which leaves usbMonitor null and the reader
     * without hints, so onStart and onStop skip the tracker.
     */
    public final void setupUsbDeviceFilter() {
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_USB_HOST))
            return;

        // Restricts decoding to the union of the three format sets and routes candidate points
        // into the viewfinder overlay.
        final Collection<BarcodeFormat> filtered = EnumSet.noneOf(BarcodeFormat.class);
        filtered.addAll(FormatSets.oneDFormats);
        filtered.addAll(FormatSets.qrFormats);
        filtered.addAll(FormatSets.matrixFormats);
        final EnumMap<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, filtered);
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ResultPointCollector(viewfinderView));
        frameReader.setHints(hints);

        usbMonitor = new UsbDeviceTracker(this, usbListener);
        // Walks the device_filter XML and offers each start tag to UsbDeviceFilter.parse; null
        // results are dropped.
        final XmlResourceParser xml = getResources().getXml(R.xml.device_filter);
        List<UsbDeviceFilter> filters = new ArrayList<>();
        try
        {
            int type;
            // A parse or I/O error ends the loop and is logged, but the filters gathered before it
            // are still installed below.
            while ((type = xml.getEventType()) != XmlPullParser.END_DOCUMENT)
            {
                switch (type)
                {
                    case XmlPullParser.START_TAG:
                        UsbDeviceFilter filter = UsbDeviceFilter.parse(this, xml);
                        if (filter != null)
                        {
                            filters.add(filter);
                        }
                        break;
                }
                xml.next();
            }
        }
        catch (XmlPullParserException xpe)
        {
            Log.d("DeviceFilter", "XmlPullParserException", xpe);
        }
        catch (IOException ioe)
        {
            Log.d("DeviceFilter", "IOException", ioe);
        }
        xml.close();
        // The tracker's own filter list is cleared and refilled in place, so it never holds
        // filters from an earlier call.
        filters = Collections.unmodifiableList(filters);
        usbMonitor.filters.clear();
        usbMonitor.filters.addAll(filters);
    }

    /**
     * The UVC preview is drawn as the camera sends it, so its texture keeps the identity
     * transform; the overlay is redrawn for the new preview size.
     */
    public final void updateTransform() {
        textureView.setTransform(new Matrix());
        viewfinderView.invalidate();
    }

    /**
     * Reopens the built-in camera only once the texture is ready. The menu is refreshed every time
     * so the torch and switch items match the current camera.
     */
    public final void restartPreview() {
        final SurfaceTexture surface = textureView.getSurfaceTexture();
        if (textureAvailable && surface != null)
            openCamera(surface);
        supportInvalidateOptionsMenu();
    }

    /**
     * Shuts down the decode thread before releasing the camera, so decoding cannot run on a camera
     * that has been released.
     */
    public final void stopCamera() {
        final DecodeHandler handler = decoder;
        if (handler != null) {
            // Stop decoding and wait for the decode thread to quit
            handler.state = 3;
            handler.cameraManager.stopPreview();
            final DecodeThread thread = handler.decodeThread;
            try {
                // Waits until the decode thread has created its handler; sending the quit message
                // before then would have no target.
                thread.handlerInitLatch.await();
            } catch (final InterruptedException e) {
            }
            Message.obtain(thread.handler, R.id.quit).sendToTarget();
            try {
                // The join waits at most 500 ms, so a stuck decode thread cannot block shutdown
                // for long.
                thread.join(500L);
            } catch (final InterruptedException e) {
            }
            // Drops queued decode outcomes so a stale result is not handled after the camera
            // stops.
            handler.removeMessages(R.id.decode_succeeded);
            handler.removeMessages(R.id.decode_failed);
            decoder = null;
        }
        if (cameraHelper.isOpen()) {
            cameraHelper.stopPreview();
            synchronized (cameraHelper) {
                final Camera camera = cameraHelper.camera;
                if (camera != null) {
                    try {
                        // The preview texture is detached before release, and the field is cleared
                        // under the same lock that updateDisplayOrientation and the torch toggle
                        // use to read it.
                        camera.setPreviewTexture(null);
                    } catch (final IOException e) {
                        e.printStackTrace();
                    }
                    cameraHelper.camera.release();
                    cameraHelper.camera = null;
                }
            }
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        restartPreview();
        if (usbMonitor != null)
            usbMonitor.register();

        // With a null handler, display callbacks arrive on the calling thread's looper.
        final DisplayManager dm = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
        if (dm != null) {
            dm.registerDisplayListener(displayListener, null);
        }
    }

    @Override
    public final void onStop() {
        super.onStop();

        final DisplayManager dm = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
        if (dm != null) {
            dm.unregisterDisplayListener(displayListener);
        }

        // Camera and decoding stop before the USB tracker is unregistered and any UVC camera is
        // released.
        stopCamera();
        if (usbMonitor != null)
            usbMonitor.unregister();
        releaseCamera();
    }

    /**
     * Any denied entry shows a dialog that cannot be cancelled and stops there. When every entry
     * is granted, or the arrays are empty, it repeats the USB setup from onCreate and the preview
     * and registration from onStart; openCamera checks the permission again anyway.
     */
    @Override
    public final void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != 200)
            return;
        for (int i = 0; i < Math.min(permissions.length, grantResults.length); ++i) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.camera_permission_title)
                        .setCancelable(false)
                        .setMessage(R.string.camera_permission_message)
                        .setPositiveButton(android.R.string.ok, new DialogButtonListener(this, 1))
                        .setNegativeButton(android.R.string.cancel, new DialogButtonListener(this, 0))
                        .create().show();
                return;
            }
        }
        setupUsbDeviceFilter();
        restartPreview();
        if (usbMonitor != null)
            usbMonitor.register();
    }

    /**
     * Stops the PC link and destroys the USB tracker; errors from the tracker are ignored.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (pcSender != null)
            pcSender.stop();
        try
        {
            if (usbMonitor != null)
                usbMonitor.destroy();
        }
        catch (Exception e)
        {
        }
    }

    @Override
    public final void onConfigurationChanged(final Configuration newConfig) {
        final LinearLayout container = findViewById(R.id.container);
        // The support action bar is detached before the old toolbar is removed, then a new toolbar
        // is built and set, so the bar never points at a removed view.
        setSupportActionBar(null);
        container.removeAllViews();
        final Toolbar toolbar = createToolbar();
        container.addView(toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        // The preview orientation and overlay are recomputed for the new configuration before the
        // superclass handles it.
        updateDisplayOrientation();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public final boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.scanner, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // With no built-in camera the switch item is disabled even when a UVC camera is attached;
        // otherwise it needs a UVC camera or at least two built-in cameras.
        if(Camera.getNumberOfCameras() == 0){
            menu.findItem(R.id.action_switch_camera).setEnabled(false);
        } else {
            menu.findItem(R.id.action_switch_camera).setEnabled(uvcCamera != null || Camera.getNumberOfCameras() > 1);
        }
        // The torch works only on the built-in camera; the icon shows the flash-off image while
        // the torch is lit.
        menu.findItem(R.id.action_torch).setEnabled(uvcCamera == null && Camera.getNumberOfCameras() > 0);
        menu.findItem(R.id.action_torch).setIcon(cameraHelper.isTorchOn() ? R.drawable.ic_action_device_access_flash_off : R.drawable.ic_action_device_access_flash_on);
        return true;
    }

    @SuppressWarnings("deprecation")
    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_torch: {
                final CameraManager manager = cameraHelper;
                final boolean enable = !manager.isTorchOn();
                synchronized (manager) {
                    // Parameters change only when the camera exists and its torch differs from the
                    // requested state; autofocus is stopped before the change and restarted after
                    // it.
                    if (enable != TorchController.getTorchState(manager.camera) && manager.camera != null) {
                        final AutoFocusManager focusBefore = manager.autoFocusManager;
                        if (focusBefore != null)
                            focusBefore.stop();
                        final Camera camera = manager.camera;
                        final Camera.Parameters parameters = camera.getParameters();
                        TorchController.setTorch(parameters, enable);
                        camera.setParameters(parameters);
                        final AutoFocusManager focusAfter = manager.autoFocusManager;
                        if (focusAfter != null)
                            focusAfter.start();
                    }
                }
                supportInvalidateOptionsMenu();
                return true;
            }
            case R.id.action_switch_camera:
                // For the built-in camera the facing is flipped and the camera closed, so
                // restartPreview reopens it facing the other way; for a UVC camera only the USB
                // camera is released.
                if (uvcCamera == null) {
                    cameraFacing = (cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) ?
                            Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
                    stopCamera();
                } else
                    releaseCamera();
                restartPreview();
                supportInvalidateOptionsMenu();
                return true;
            case R.id.action_choose_usb_camera: {
                final ArrayList<UsbDevice> list = new ArrayList<>();
                if (uvcCamera != null)
                    list.add(uvcCamera.getDevice());
                // The current UVC device, if any, is passed in the list; break falls through to
                // the superclass handler.
                UsbDeviceDialog.showDialog(this, false, list);
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Takes the first non-blank name from the device's product name, then the matching filter's
     * productName, then a vendor and product ID string.
     */
    public final String getDeviceName(UsbDevice device) {
        UsbDeviceEntry entry = (usbMonitor == null) ? null : usbMonitor.devices.get(device);
        String name = device.getProductName();
        if ((TextUtils.isEmpty(name) || name.trim().isEmpty()) && entry != null)
            name = entry.filter.productName;
        // Example: vendor 0x1234 and product 0xAB give "USB\VID_1234&PID_00AB".
        if (TextUtils.isEmpty(name) || name.trim().isEmpty())
            name = String.format("USB\\VID_%04X&PID_%04X", device.getVendorId(), device.getProductId());
        return name;
    }

    public final void handleScanResult(final Result rawResult, final Bitmap bitmap) {
        try {
            // Parses the raw result into display content and a type name; errorLevel stays empty
            // when the metadata lacks a correction level.
            final ParsedResult result =  ResultParser.parseResult(rawResult);
            final String content = result.getDisplayResult();
            final String type = TextFormatter.getTypeName(result.getType());
            final String format = rawResult.getBarcodeFormat().toString();
            String errorLevel = "";
            if(rawResult.getResultMetadata() != null && rawResult.getResultMetadata().containsKey(ResultMetadataType.ERROR_CORRECTION_LEVEL))
                errorLevel = (String) rawResult.getResultMetadata().get(ResultMetadataType.ERROR_CORRECTION_LEVEL);

            // Clone mode always beeps. Otherwise the beep plays only when addToHistory reports the
            // result was added, and the allow_duplicate_scan preference is passed to it.
            if(isClone || HistoryListActivity.addToHistory(this,
                    content,
                    rawResult.getText(),
                    type,
                    format,
                    errorLevel,
                    PreferenceManager.getDefaultSharedPreferences(this).getBoolean("allow_duplicate_scan", false)
            )) {
                // A new BeepPlayer is built for every result, and the sound plays only when it has
                // playBeep set and a media player.
                final BeepPlayer beepManager = new BeepPlayer(this);
                synchronized (beepManager) {
                    if (beepManager.playBeep) {
                        final MediaPlayer mediaPlayer = beepManager.mediaPlayer;
                        if (mediaPlayer != null)
                            mediaPlayer.start();
                    }
                }
            }
            if (isClone) {
                final Intent intent = new Intent(this, ImageBarcodeActivity.class);
                intent.putExtra("Context", content);
                intent.putExtra("Format", format);
                intent.putExtra("FormatName", getString(R.string.clone_barcode));
                startActivity(intent);
            } else {
                // PC-link and bulk results return before finish(), so scanning continues after
                // each one.
                if (pcSender != null) {
                    final JSONObject object = new JSONObject();
                    object.put("timestamp", rawResult.getTimestamp());
                    object.put("content", content);
                    object.put("format", format);
                    object.put("type", type);
                    final String data = object.toString();
                    pcSender.send(data);
                    return;
                }
                if (bulkScanMode) {
                    final String message = getString(R.string.bulk_scanned) + "\n" + content;
                    MessageHelper.showMessage(0, this, message);
                    return;
                }
                // Packs the result into extras for the caller, including the SCAN_RESULT names
                // used by the ZXing scan intent, under the launching intent's action.
                final Bundle bundle = new Bundle();
                bundle.putString("extra_result", rawResult.getText());
                bundle.putString("extra_content", content);
                bundle.putString("extra_type", type);
                bundle.putString("extra_format", format);
                bundle.putString("extra_level", errorLevel);
                final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // Compresses the frame as JPEG at quality 50; this path needs a non-null bitmap.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);
                bundle.putByteArray("extra_bitmap", byteArrayOutputStream.toByteArray());
                final Intent intent = new Intent(getIntent().getAction());
                intent.putExtras(bundle);
                intent.putExtra(Intent.EXTRA_TEXT, content);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                intent.putExtra("SCAN_RESULT", rawResult.getText());
                intent.putExtra("SCAN_RESULT_FORMAT", rawResult.getBarcodeFormat().toString());
                final byte[] rawBytes = rawResult.getRawBytes();
                if (rawBytes != null && rawBytes.length > 0) {
                    intent.putExtra("SCAN_RESULT_BYTES", rawBytes);
                }
                // A failure while reading metadata drops the remaining metadata extras, but the
                // result is still set and the activity still finishes.
                try {
                    final Map<ResultMetadataType,?> metadata = rawResult.getResultMetadata();
                    if (metadata != null) {
                        if (metadata.containsKey(ResultMetadataType.UPC_EAN_EXTENSION)) {
                            final Object obj = metadata.get(ResultMetadataType.UPC_EAN_EXTENSION);
                            if (obj != null) {
                                intent.putExtra("SCAN_RESULT_UPC_EAN_EXTENSION", obj.toString());
                            }
                        }
                        Number number = (Number) metadata.get(ResultMetadataType.ORIENTATION);
                        if (number != null) {
                            intent.putExtra("SCAN_RESULT_ORIENTATION", number.intValue());
                        }
                        String metaErrorLevel = (String) metadata.get(ResultMetadataType.ERROR_CORRECTION_LEVEL);
                        if (metaErrorLevel != null) {
                            intent.putExtra("SCAN_RESULT_ERROR_CORRECTION_LEVEL", metaErrorLevel);
                        }
                        Iterable iterable = (Iterable) metadata.get(ResultMetadataType.BYTE_SEGMENTS);
                        if (iterable != null) {
                            int i = 0;
                            // Byte segments are stored as SCAN_RESULT_BYTE_SEGMENTS_0, _1 and so
                            // on, in iteration order.
                            for (Iterator iter = iterable.iterator(); iter.hasNext(); ++i) {
                                final byte[] data = (byte[]) iter.next();
                                intent.putExtra("SCAN_RESULT_BYTE_SEGMENTS_" + i, data);
                            }
                        }
                    }
                } catch (final Exception e) {
                }
                setResult(Activity.RESULT_OK, intent);
            }
            // Any exception in this method shows the error message and skips finish(), so the
            // scanner stays open.
            finish();
        } catch (final Exception e) {
            MessageHelper.showMessage(1, this, e.getMessage());
        }
    }

    /**
     * Prefers the UVC camera's MJPEG sizes and falls back to the list fetched with -1 when the
     * MJPEG list is empty, then sorts it with ScanConfig(4).
     */
    public static void loadSupportedSizes(ScannerActivity scannerActivity)
    {
        if(scannerActivity.uvcCamera != null)
        {
            scannerActivity.supportedSizes = scannerActivity.uvcCamera.getSupportedSizeList(UVCCamera.FRAME_FORMAT_MJPEG);
            if(scannerActivity.supportedSizes.size() == 0)
                scannerActivity.supportedSizes = scannerActivity.uvcCamera.getSupportedSizeList(-1);
            Collections.sort(scannerActivity.supportedSizes, new ScanConfig(4));
        }
    }

    /**
     * Returns false when no size list was loaded or no UVC camera is attached; otherwise it needs
     * an exact width and height match.
     */
    public static boolean isSizeSupported(ScannerActivity scannerActivity, int width, int height)
    {
        if(scannerActivity.supportedSizes == null || scannerActivity.uvcCamera == null) return false;
        for (final Size size : scannerActivity.supportedSizes)
        {
            if (size.width == width && size.height == height)
                return true;
        }
        return false;
    }

    /**
     * True only when a UVC camera is attached and the given device equals that camera's device.
     */
    public static boolean isCameraDevice(ScannerActivity scannerActivity, UsbDevice device) {
        return device != null && scannerActivity.uvcCamera != null && device.equals(scannerActivity.uvcCamera.getDevice());
    }
}
