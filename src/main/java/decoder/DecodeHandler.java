/*
 * Runs the scan cycle for a scanner activity. The constructor starts a decode thread, starts the
 * camera preview with autofocus if it is not already running, then asks for the first frame.
 * Frames go to the decode thread's handler. A decode_failed message asks for another frame. A
 * decode_succeeded message passes the result and an optional image to the activity, then posts
 * restart_preview 2000 ms later. The state field switches between PREVIEW and SUCCESS, so
 * restartPreview sends a new frame request only after a success.
 */
package decoder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.gallalio.android.valtetix.R;
import com.gallalio.android.valtetix.scanner.ScannerActivity;

import camera.CameraManager;
import camera.PreviewCallback;
import com.google.zxing.Result;

public final class DecodeHandler extends Handler {
    public final ScannerActivity activity;
    public final DecodeThread decodeThread;
    public int state;
    public final CameraManager cameraManager;

    public DecodeHandler(ScannerActivity activity, CameraManager cameraManager) {
        this.activity = activity;
        decodeThread = new DecodeThread(activity, new ResultPointCollector(activity.viewfinderView));
        decodeThread.start();
        // State starts at SUCCESS so that the restartPreview call at the end of the constructor
        // passes its check and requests the first frame.
        state = State.SUCCESS;
        this.cameraManager = cameraManager;
        synchronized (cameraManager) {
            Camera camera = cameraManager.camera;
            if (camera != null && !cameraManager.previewing) {
                camera.startPreview();
                cameraManager.previewing = true;
                // Autofocus is only valid while the preview runs.
                cameraManager.autoFocusManager.start();
                cameraManager.previewCallback = new PreviewCallback(cameraManager.camera);
            }
        }
        restartPreview();
    }

    public final void restartPreview() {
        // A restart that arrives while state is PREVIEW does nothing, so two frame requests are
        // never queued from here at once.
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            try {
                // Blocks until the decode thread has created its handler, so the handler passed
                // below exists; if the wait is interrupted, the request still goes ahead.
                decodeThread.handlerInitLatch.await();
            } catch (InterruptedException e) {
            }

            // The frame goes to the decode thread's handler, so decoding does not run on this
            // handler's thread.
            cameraManager.requestPreviewFrame(decodeThread.handler);
            activity.viewfinderView.invalidate();
        }
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            case R.id.decode_failed: {
                // back to previewing, without redrawing the viewfinder
                state = State.PREVIEW;
                try {
                    decodeThread.handlerInitLatch.await();
                } catch (InterruptedException e) {
                }
                cameraManager.requestPreviewFrame(decodeThread.handler);
                break;
            }

            case R.id.decode_succeeded:
                Log.d("k", "Got decode succeeded message");
                state = State.SUCCESS;
                Bundle b = message.getData();
                Bitmap barcode = null;
                if (b != null) {
                    byte[] jpeg = b.getByteArray("barcode_bitmap");
                    if (jpeg != null) {
                        barcode = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, null);
                        // Replaces the decoded image with a mutable RGB_565 copy before it is
                        // handed to the activity.
                        barcode = barcode.copy(Bitmap.Config.RGB_565, true);
                    }
                }

                activity.handleScanResult((Result) message.obj, barcode);

                // delay 2s from next scan
                this.sendEmptyMessageDelayed(R.id.restart_preview, 2000);
                break;

            case R.id.restart_preview:
                Log.d("k", "Got restart preview message");
                restartPreview();
                break;

            default:
                break;
        }
    }

    private static final class State {

        static final int PREVIEW = 1;
        static final int SUCCESS = 2;

    }

}
