/*
 * Decodes camera frames on the decode thread and posts the outcome to the activity's decoder
 * handler. That is decode_failed when nothing was found, or decode_succeeded with the Result and a
 * JPEG thumbnail of the frame. After quit, every later message is ignored.
 */
package decoder;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.gallalio.android.valtetix.R;
import com.gallalio.android.valtetix.scanner.ScannerActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.ByteArrayOutputStream;
import java.util.Map;

/**
 * Runs on the decode thread: decodes one preview frame, turned as the camera's orientation says,
 * and tells the scanner's DecodeHandler whether it held a code.
 */
public final class FrameDecodeHandler extends Handler {
    public final ScannerActivity activity;
    public final MultiFormatReader reader = new MultiFormatReader();
    public boolean running = true;

    public FrameDecodeHandler(ScannerActivity activity, Map<DecodeHintType, Object> hints) {
        this.activity = activity;
        reader.setHints(hints);
    }

    @Override
    public final void handleMessage(Message message) {
        // Messages still queued after quit are dropped here.
        if (!running)
            return;
        if (message.what == R.id.decode) {
            decode((byte[]) message.obj, message.arg1, message.arg2);
        } else if (message.what == R.id.quit) {
            running = false;
            Looper.myLooper().quit();
        }
    }

    public final void decode(byte[] data, int width, int height) {
        int degrees = activity.cameraHelper.orientation;
        // Only the luminance plane is decoded, so only it is turned.
        if (degrees == 90 || degrees == 270) {
            byte[] turned = new byte[width * height];
            for (int y = 0; y < height; y++)
                for (int x = 0; x < width; x++)
                    turned[degrees == 90 ? x * height + height - 1 - y : (width - 1 - x) * height + y] = data[y * width + x];
            data = turned;
            // Width and height swap so the source below reads the turned buffer with its new
            // shape.
            int w = width;
            width = height;
            height = w;
        }
        // The crop starts at the origin and covers the whole frame, so only the first width*height
        // bytes of data are read as luminance.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        Result result = null;
        try {
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // no code in this frame
        } finally {
            // reset runs after every frame, whether a code was found or not, so the reader state
            // of one frame does not carry into the next.
            reader.reset();
        }
        // Read only after decoding, since the activity may drop its handler in the meantime; in
        // that case the outcome is discarded.
        Handler target = activity.decoder;
        if (target == null)
            return;
        if (result == null) {
            Message.obtain(target, R.id.decode_failed).sendToTarget();
            return;
        }
        // The thumbnail is rendered from the same luminance source, so it is grey. JPEG quality 50
        // keeps the bytes in the message bundle small.
        int[] pixels = source.renderThumbnail();
        Bitmap bitmap = Bitmap.createBitmap(pixels, 0, source.getThumbnailWidth(), source.getThumbnailWidth(),
                source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
        Bundle bundle = new Bundle();
        bundle.putByteArray("barcode_bitmap", out.toByteArray());
        Message msg = Message.obtain(target, R.id.decode_succeeded, result);
        msg.setData(bundle);
        msg.sendToTarget();
    }
}
