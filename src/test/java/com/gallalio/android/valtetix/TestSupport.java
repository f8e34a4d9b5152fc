/*
 * Gives the tests barcode pictures made by the app's own encoder and decoded back with ZXing,
 * camera frames made from pictures, menu items carrying row info, and a wait that runs the main
 * looper. waitFor is how the tests wait for work done off the main thread, whose results reach the
 * activities through the looper.
 */
package com.gallalio.android.valtetix;

import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.ContextMenu;
import android.view.MenuItem;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Helpers of the tests: barcode pictures made and read with ZXing, and waiting for work. */
final class TestSupport {

    /** A barcode drawn by the app's own encoder, black on white. */
    static Bitmap barcode(String content, String format, int width, int height) {
        return ImageBarcodeActivity.createBarcodeBitmap(content, format, "L", width, height, Color.BLACK, Color.WHITE);
    }

    /** Writes the picture as a PNG file of the app's cache and returns its file uri. */
    static Uri png(Bitmap bitmap, String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    static Result read(Bitmap bitmap) throws Exception {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // The pixels become luminance, are binarised and are decoded with TRY_HARDER; a picture
        // without a code throws NotFoundException instead of returning null.
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))),
                Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE));
    }

    /** The luminance plane of a picture, as a camera frame carries it first. */
    static byte[] luminance(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // Uses the NV21 layout of Android's default preview frame: w*h luminance bytes followed by
        // half as many chroma bytes, which stay zero. For 320 by 240 that is 76800 + 38400 =
        // 115200 bytes. Red serves as brightness because the pictures are black and white.
        byte[] frame = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                frame[y * w + x] = (byte) (Color.red(bitmap.getPixel(x, y)) & 0xff);
        return frame;
    }

    /** The item of a context menu as picked for the given row. */
    static MenuItem withInfo(MenuItem item, ContextMenu.ContextMenuInfo info) {
        // setMenuInfo is called by reflection, so a handler that reads getMenuInfo sees the given
        // row.
        ReflectionHelpers.callInstanceMethod(item, "setMenuInfo",
                ReflectionHelpers.ClassParameter.from(ContextMenu.ContextMenuInfo.class, info));
        return item;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds with a 20 ms sleep give about ten seconds. The looper is idled before each
        // check so that posted results land first.
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean())
                return;
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
