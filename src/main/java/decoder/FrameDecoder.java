package decoder;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;

import com.gallalio.android.UVCCamera.IFrameCallback;
import com.gallalio.android.valtetix.R;
import com.gallalio.android.valtetix.scanner.ScannerActivity;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

import v3.h_2;
import v3.j_2;
import v3.k_2;
import v3.l_2;
import v3.m_2;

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
        // The buffer is reused across frames and is reallocated only when a frame holds more bytes
        // than it, so it never shrinks.
        if (frameBuffer == null || frameBuffer.length < frame.remaining()) {
            frameBuffer = new byte[frame.remaining()];
        }
        frame.get(frameBuffer);

        final j_2 source = new j_2(frameBuffer, w, h, w, h);
        h_2 reader = activity.decoder;
        m_2 result = decode(reader, new i3.e_2(new b4.f_2(source)));
        if (result == null) {
            // nothing found: retry once on a wrapped copy of the source
            result = decode(reader, new i3.e_2(new b4.f_2(new v3.f_2(source))));
        }
        // This runs after both attempts, whether or not either of them found a result.
        reader.b();
        if (result != null) {
            long now = System.currentTimeMillis();
            // At most one result is posted per 1200 ms, and results inside that window are
            // dropped. The clock starts at construction, so nothing is posted in the first 1200
            // ms.
            if (now - lastDecodeTime > 1200) {
                lastDecodeTime = now;

                int[] pixels = source.e();
                // The preview image is half the frame's width and height, with stride w/2. A
                // 640x480 frame gives 320x240.
                Bitmap bitmap = Bitmap.createBitmap(pixels, 0, w / 2, w / 2, h / 2, Bitmap.Config.ARGB_8888);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                Bundle b = new Bundle();
                // This key must match the one DecodeHandler reads. The JPEG bytes travel inside
                // the message Bundle.
                b.putByteArray("barcode_bitmap", baos.toByteArray());
                Message msg = Message.obtain(activity.actionBarDelegate, R.id.decode_succeeded, result);
                msg.setData(b);
                msg.sendToTarget();
            }
        }
    }

    @Override
    public final void onFrameRateUpdated(float f) {}

    // Tries every reader of the decoder in turn; null when none of them finds a code.
    private static m_2 decode(h_2 reader, i3.e_2 bitmap) {
        // The reader array is filled on first use only.
        if (reader.b == null) {
            reader.c(null);
        }
        k_2[] readers = reader.b;
        if (readers != null) {
            for (k_2 r : readers) {
                try {
                    // The first reader that does not throw l_2 supplies the result, and later
                    // readers are not tried.
                    return r.a(bitmap, reader.a);
                } catch (l_2 e) {
                    // try the next reader
                }
            }
        }
        return null;
    }
}
