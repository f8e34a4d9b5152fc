/*
 * Receives decode messages on the main looper and hands the Result and an optional thumbnail to
 * the scanner. The thumbnail arrives as JPEG bytes under "barcode_bitmap" and is decoded back into
 * a Bitmap.
 */
package decoder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.gallalio.android.valtetix.R;
import com.gallalio.android.valtetix.scanner.ScannerActivity;
import com.google.zxing.Result;

/** Gets the USB camera's decode results on the main thread and hands them to the scanner. */
public final class ScanResultHandler extends Handler {
    public final ScannerActivity activity;

    public ScanResultHandler(ScannerActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        // decode_failed and every other message are ignored.
        if (message.what != R.id.decode_succeeded)
            return;
        Bundle b = message.getData();
        byte[] jpeg = b == null ? null : b.getByteArray("barcode_bitmap");
        // A missing bundle or missing bytes gives a null bitmap, and the result is still handed
        // over.
        Bitmap barcode = jpeg == null ? null : BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        activity.handleScanResult((Result) message.obj, barcode);
    }
}
