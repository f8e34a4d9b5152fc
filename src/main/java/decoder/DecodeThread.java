/*
 * A looper thread for decoding. The constructor builds one hint map that asks for every format in
 * FormatSets and reports found points to the collector. run creates the FrameDecodeHandler on this
 * thread, so its messages are handled here, and then loops until the handler quits the looper.
 */
package decoder;

import android.os.Looper;

import com.gallalio.android.valtetix.scanner.ScannerActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;

import decode.FormatSets;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/** The thread that decodes the built-in camera's frames; its handler is ready once the latch opens. */
public final class DecodeThread extends Thread {
    public final ScannerActivity activity;
    public final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
    public final CountDownLatch handlerInitLatch = new CountDownLatch(1);
    public FrameDecodeHandler handler;

    public DecodeThread(ScannerActivity activity, ResultPointCollector collector) {
        this.activity = activity;
        EnumSet<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
        formats.addAll(FormatSets.oneDFormats);
        formats.addAll(FormatSets.qrFormats);
        formats.addAll(FormatSets.matrixFormats);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, collector);
    }

    @Override
    public final void run() {
        Looper.prepare();
        handler = new FrameDecodeHandler(activity, hints);
        // Counted down only after handler is set, so a thread that waits on the latch sees a ready
        // handler; reading handler earlier can give null.
        handlerInitLatch.countDown();
        Looper.loop();
    }
}
