/*
 * Tests the barcode image screen under Robolectric with native graphics, so drawn bitmaps hold
 * real pixels that TestSupport.read can decode back into text. Each test builds the launching
 * intent with barcode and opens the screen through MainScreenTest.showBarcode or an
 * ActivityController. It then checks the bitmap fields the screen exposes, or the intents, toasts,
 * files and broadcasts its menu produces. Preferences that control drawing are committed before
 * the screen is shown, because the screen uses them when it draws.
 */
package com.gallalio.android.valtetix;

import static com.gallalio.android.valtetix.MainScreenTest.showBarcode;
import static com.gallalio.android.valtetix.TestSupport.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.google.zxing.ResultMetadataType;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The barcode image screen: drawing with the settings, and its menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BarcodeScreenTest {

    /**
     * Builds the intent the screen reads and puts the same value under both "Format" and
     * "FormatName". That is why the shortcut check can expect the format string back as the
     * shortcut's name.
     */
    static Intent barcode(String content, String format) {
        return new Intent(RuntimeEnvironment.getApplication(), ImageBarcodeActivity.class)
                .putExtra("Context", content).putExtra("Format", format).putExtra("FormatName", format);
    }

    @Test
    public void menuSharesSavesAndMakesAShortcut() throws Exception {
        // Registers the fake store under the "media" authority and reports external storage as
        // mounted before the screen opens, so the save item writes into FakeMediaStore.dir.
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ImageBarcodeActivity shown = showBarcode(barcode("https://example.org/", "QR_CODE"));

        // Share must hand the image to BarDecodeActivity with a file path in EXTRA_STREAM.
        // Decoding that file back to the original text shows the written image is a readable
        // barcode.
        shadowOf(shown).clickMenuItem(R.id.menu_share);
        Intent decode = shadowOf(shown).getNextStartedActivity();
        assertEquals(BarDecodeActivity.class.getName(), decode.getComponent().getClassName());
        Uri image = decode.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("https://example.org/", read(BitmapFactory.decodeFile(image.getPath())).getText());

        // The page item goes through a chooser, and the wrapped intent's stream must be a content
        // URI of the app's file provider.
        shadowOf(shown).clickMenuItem(R.id.menu_page);
        Intent chooser = shadowOf(shown).getNextStartedActivity();
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", shared.getScheme());
        assertEquals("com.gallalio.android.valtetix.fileprovider", shared.getAuthority());

        // FakeMediaStore names files by relative path, with slashes turned into underscores,
        // followed by the display name. The "DCIM_ValteTix_BM_" prefix therefore means the screen
        // asked for relative path DCIM/ValteTix and a display name starting "BM_", which the toast
        // repeats. listFiles()[0] assumes this is the only file in the directory.
        shadowOf(shown).clickMenuItem(R.id.menu_save_default);
        File saved = FakeMediaStore.dir.listFiles()[0];
        assertTrue(saved.getName().startsWith("DCIM_ValteTix_BM_"));
        assertEquals("https://example.org/", read(BitmapFactory.decodeFile(saved.getPath())).getText());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Saved at\nDCIM/ValteTix/BM_"));

        // Only checks that the print item is handled, since clickMenuItem returns true; no print
        // output is examined.
        assertTrue(shadowOf(shown).clickMenuItem(R.id.menu_print));

        shadowOf(shown).clickMenuItem(R.id.menu_settings);
        assertEquals(Preferences.class.getName(), shadowOf(shown).getNextStartedActivity().getComponent().getClassName());

        // The shortcut is only installed after the dialog's positive button is clicked. The main
        // looper is idled before broadcasts are read, and the last broadcast is taken in case
        // earlier ones exist.
        shadowOf(shown).clickMenuItem(R.id.menu_create_shortcut);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent install = broadcasts.get(broadcasts.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        assertEquals("QR_CODE", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent target = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals("https://example.org/", target.getStringExtra("Context"));
        assertTrue(target.getBooleanExtra("From_Shortcut", false));
    }

    @Test
    public void missingOrOverlongContentClosesTheScreen() {
        // The loop runs from 0 to 10*1024 inclusive, so the text has 10241 characters, one more
        // than 10 KiB. Creating the screen with it must finish the screen with the "Nothing to
        // encode." toast.
        StringBuilder longText = new StringBuilder();
        for (int i = 0; i <= 10 * 1024; i++)
            longText.append('x');
        Activity tooLong = Robolectric.buildActivity(ImageBarcodeActivity.class, barcode(longText.toString(), "QR_CODE")).create().get();
        assertTrue(tooLong.isFinishing());
        assertEquals("Nothing to encode.", ShadowToast.getTextOfLatestToast());
        // A bare ACTION_SEND intent carries no content, so this screen must also finish during
        // create.
        Activity none = Robolectric.buildActivity(ImageBarcodeActivity.class, new Intent(Intent.ACTION_SEND)).create().get();
        assertTrue(none.isFinishing());
    }

    @Test
    public void settingsGiveLevelSizeColoursAndTheCaption() throws Exception {
        // Level Q, fixed size 300, blue foreground and a caption are committed before the screen
        // opens.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("Error_Level", "Q").putBoolean("Auto_Size", false).putString("Size", "300")
                .putInt("foreground_color", Color.BLUE).putBoolean("AddText", true).putString("CustomText", "caption").commit();
        ImageBarcodeActivity qr = showBarcode(barcode("level", "QR_CODE"));
        Bitmap bitmap = qr.barcodeBitmap;
        assertEquals(300, bitmap.getWidth());
        // Reads the level from the decoder's metadata, so the check covers what was actually
        // encoded into the image.
        assertEquals("Q", read(bitmap).getResultMetadata().get(ResultMetadataType.ERROR_CORRECTION_LEVEL));
        // hasColour looks only along the middle row, which crosses the QR modules.
        assertTrue(hasColour(bitmap, Color.BLUE));

        ImageBarcodeActivity linear = showBarcode(barcode("CAPTION1", "CODE_128"));
        // A linear code is half as high, with a caption strip of an eighth below it.
        assertEquals(150 + 150 / 8, linear.barcodeBitmap.getHeight());
        assertEquals("CAPTION1", read(linear.barcodeBitmap).getText());
    }

    /**
     * Walks the pixel row at half the height from left to right and returns on the first exact
     * ARGB match. A colour that appears only in other rows, or only as a blended shade, is not
     * found.
     */
    static boolean hasColour(Bitmap bitmap, int colour) {
        for (int x = 0; x < bitmap.getWidth(); x++)
            if (bitmap.getPixel(x, bitmap.getHeight() / 2) == colour)
                return true;
        return false;
    }

    @Test
    public void pickedLogoIsDrawnAtLevelHAndCanBeRemoved() throws Exception {
        // A solid red 40 by 40 logo is written out as a PNG, and its URI is later returned as if
        // the user had picked it.
        Bitmap logo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.RED);
        Uri logoUri = TestSupport.png(logo, "logo.png");
        ActivityController<ImageBarcodeActivity> controller = Robolectric.buildActivity(ImageBarcodeActivity.class,
                barcode("logo", "QR_CODE")).setup();
        ImageBarcodeActivity shown = controller.get();
        // Drawing runs as a background task, so the test waits until barcodeTask is cleared before
        // using the menu.
        TestSupport.waitFor(() -> shown.barcodeTask == null);
        shadowOf(shown).clickMenuItem(R.id.menu_logo);
        // The logo item starts a picker for a result with request code 1. The test answers that
        // request by hand below.
        assertEquals(1, shadowOf(shown).getNextStartedActivityForResult().requestCode);

        // The result is delivered between stop and start, matching the order of a real return from
        // the picker, and the screen redraws after resume.
        controller.pause().stop();
        shown.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(logoUri));
        controller.start().resume();
        TestSupport.waitFor(() -> shown.barcodeTask == null);
        // Once a logo is loaded, the level is forced to H. The code must still decode with its
        // centre covered, and a red centre pixel plus the text still reading "logo" check both.
        assertEquals("H", shown.errorLevel);
        assertNotNull(shown.loadedBitmap);
        int middle = shown.barcodeBitmap.getWidth() / 2;
        assertEquals(Color.RED, shown.barcodeBitmap.getPixel(middle, middle));
        assertEquals("logo", read(shown.barcodeBitmap).getText());

        // Clicking the logo item again while a logo is loaded removes it. This clears the bitmap
        // and the URI, and the centre pixel is no longer red.
        shadowOf(shown).clickMenuItem(R.id.menu_logo);
        assertNull(shown.loadedBitmap);
        assertNull(shown.imageUri);
        assertFalse(shown.barcodeBitmap.getPixel(middle, middle) == Color.RED);
    }
}
