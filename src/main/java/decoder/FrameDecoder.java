package decoder;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;

import com.gallalio.android.UVCCamera.IFrameCallback;
import com.gallalio.android.valtetix.R;
import com.gallalio.android.valtetix.scanner.ScannerActivity;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.InvertedLuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

public final class FrameDecoder implements IFrameCallback {
    public final ScannerActivity activity;
    public long lastDecodeTime;
    public byte[] frameBuffer;

    public FrameDecoder(ScannerActivity activity) {
        this.activity = activity;
        this.lastDecodeTime = System.currentTimeMillis();
    }

    @Override
    public final boolean needFrame() {
        return true;
    }

    @Override
    public final void onFrame(ByteBuffer frame, int w, int h) {
        // The buffer is reused across frames and is reallocated when a frame holds another number
        // of bytes, as after a change of resolution.
        if (frameBuffer == null || frameBuffer.length != frame.remaining()) {
            frameBuffer = new byte[frame.remaining()];
        }
        frame.get(frameBuffer);

        final PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(frameBuffer, w, h, 0, 0, w, h, false);
        MultiFormatReader reader = activity.frameReader;
        Result result = decode(reader, new BinaryBitmap(new HybridBinarizer(source)));
        if (result == null) {
            // nothing found: retry once on an inverted copy of the source
            result = decode(reader, new BinaryBitmap(new HybridBinarizer(new InvertedLuminanceSource(source))));
        }
        // This runs after both attempts, whether or not either of them found a result.
        reader.reset();
        if (result != null) {
            long now = System.currentTimeMillis();
            // At most one result is posted per 1200 ms, and results inside that window are
            // dropped. The clock starts at construction, so nothing is posted in the first 1200
            // ms.
            if (now - lastDecodeTime > 1200) {
                lastDecodeTime = now;

                int[] pixels = source.renderThumbnail();
                // The preview image is half the frame's width and height, with stride w/2. A
                // 640x480 frame gives 320x240.
                Bitmap bitmap = Bitmap.createBitmap(pixels, 0, w / 2, w / 2, h / 2, Bitmap.Config.ARGB_8888);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                Bundle b = new Bundle();
                // This key must match the one DecodeHandler reads. The JPEG bytes travel inside
                // the message Bundle.
                b.putByteArray("barcode_bitmap", baos.toByteArray());
                Message msg = Message.obtain(activity.scanResultHandler, R.id.decode_succeeded, result);
                msg.setData(b);
                msg.sendToTarget();
            }
        }
    }

    @Override
    public final void onFrameRateUpdated(float f) {}

    // Tries every reader of the decoder in turn; null when none of them finds a code.
    private static Result decode(MultiFormatReader reader, BinaryBitmap bitmap) {
        try {
            // The first reader that finds a code supplies the result, and later readers are not
            // tried.
            return reader.decodeWithState(bitmap);
        } catch (ReaderException e) {
            return null;
        }
    }
}
