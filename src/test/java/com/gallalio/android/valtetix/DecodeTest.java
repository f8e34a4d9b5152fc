/*
 * Tests BarDecodeActivity in two modes: decoding an image passed by a share or view intent, and
 * showing a finished result passed in "extra_*" extras. Test images come from TestSupport.barcode
 * or ImageBarcodeActivity.createBarcodeBitmap and are written as PNGs by TestSupport.png. The
 * screen decodes in the background, so tests wait until content is set or a toast appears. The
 * result-extras mode is also how other screens reopen a scan. Those tests check the shown fields,
 * the action button's label and target, the type-dependent options menu, and the contact
 * confirmation.
 */
package com.gallalio.android.valtetix;

import static com.gallalio.android.valtetix.TestSupport.barcode;
import static com.gallalio.android.valtetix.TestSupport.png;
import static com.gallalio.android.valtetix.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Decoding a shared image, and the decoded result screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DecodeTest {

    /**
     * Reads the text of the TextView with the given id. An id that is not a TextView fails with a
     * ClassCastException.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Wraps the PNG in an ACTION_SEND intent of type image/png and waits for either outcome:
     * content set on success or a toast on failure, so a blank image cannot hang the wait. A toast
     * left over from earlier also ends the wait, which is why the blank case resets toasts before
     * calling this.
     */
    static BarDecodeActivity decodeShared(Bitmap image, String name) throws Exception {
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, png(image, name));
        BarDecodeActivity screen = Robolectric.buildActivity(BarDecodeActivity.class, share).setup().get();
        waitFor(() -> screen.content != null || ShadowToast.getLatestToast() != null);
        return screen;
    }

    @Test
    public void pickedImageIsDecodedAndShown() throws Exception {
        ValteTixActivity main = Robolectric.buildActivity(ValteTixActivity.class).setup().get();
        Uri picked = png(barcode("https://example.org/a", "QR_CODE", 300, 300), "picked.png");
        // A picker result with request code 2 on the main screen must forward the picked image as
        // an ACTION_SEND intent. That intent is then replayed into the decode screen.
        main.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(picked));
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());

        BarDecodeActivity screen = Robolectric.buildActivity(BarDecodeActivity.class, share).setup().get();
        waitFor(() -> screen.content != null);
        assertEquals("https://example.org/a", text(screen, R.id.tv_content));
        assertEquals("URI", text(screen, R.id.tv_type));
        assertEquals("QR_CODE", text(screen, R.id.tv_format));
        assertEquals("L", text(screen, R.id.tv_level));
        // "Open" is the action label expected for a URI result.
        assertEquals("Open", ((TextView) screen.findViewById(R.id.bt_execute)).getText().toString());
    }

    @Test
    public void linearInvertedAndSidewaysCodesAreFoundAndBlankImagesAreNot() throws Exception {
        BarDecodeActivity code128 = decodeShared(barcode("CODE-128 text", "CODE_128", 400, 200), "c128.png");
        assertEquals("CODE_128", code128.format);
        // A linear format is expected to hide the error-correction level row.
        assertEquals(View.GONE, code128.findViewById(R.id.lo_level).getVisibility());

        Bitmap ean = barcode("5901234123457", "EAN_13", 400, 200);
        Matrix turn = new Matrix();
        turn.preRotate(90);
        // Rotating by 90 degrees turns the EAN-13 bars to run horizontally, yet the code must
        // still be found. The 13-digit result is expected to be typed PRODUCT.
        BarDecodeActivity sideways = decodeShared(Bitmap.createBitmap(ean, 0, 0, ean.getWidth(), ean.getHeight(), turn, true), "ean.png");
        assertEquals("5901234123457", sideways.content);
        assertEquals("PRODUCT", sideways.type);

        // Foreground white on background black gives an inverted code, which decoding must still
        // read.
        Bitmap inverted = ImageBarcodeActivity.createBarcodeBitmap("inverted", "QR_CODE", "L", 300, 300, Color.WHITE, Color.BLACK);
        assertEquals("inverted", decodeShared(inverted, "inverted.png").content);

        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        // Toasts are reset so decodeShared waits for this image's toast rather than returning on
        // an old one.
        ShadowToast.reset();
        decodeShared(blank, "blank.png");
        assertEquals("No barcode was found.", ShadowToast.getTextOfLatestToast());

        // A file URI that does not exist cannot be opened, and the screen is expected to be
        // finishing right after setup.
        Intent missing = new Intent(Intent.ACTION_VIEW, Uri.parse("file:///no/such/image.png"));
        assertTrue(Robolectric.buildActivity(BarDecodeActivity.class, missing).setup().get().isFinishing());
    }

    /**
     * Builds a result intent: result is the raw scanned text and content is the displayed form,
     * which may differ, as in the geo and contact cases.
     */
    static Intent result(String result, String content, String type, String format, String level) {
        return new Intent(RuntimeEnvironment.getApplication(), BarDecodeActivity.class).putExtra("extra_result", result)
                .putExtra("extra_content", content).putExtra("extra_type", type)
                .putExtra("extra_format", format).putExtra("extra_level", level);
    }

    @Test
    public void resultExtrasAreShownWithTheirPicture() {
        Bitmap picture = barcode("geo:1,2", "QR_CODE", 100, 100);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // The picture is passed as JPEG bytes at quality 50, and the screen must decode it back to
        // a bitmap 100 pixels wide.
        picture.compress(Bitmap.CompressFormat.JPEG, 50, jpeg);
        BarDecodeActivity withPicture = Robolectric.buildActivity(BarDecodeActivity.class,
                result("geo:1,2", "1, 2", "GEO", "QR_CODE", "M").putExtra("extra_bitmap", jpeg.toByteArray())).setup().get();
        assertEquals("1, 2", text(withPicture, R.id.tv_content));
        assertEquals("M", text(withPicture, R.id.tv_level));
        assertEquals("Map", ((TextView) withPicture.findViewById(R.id.bt_execute)).getText().toString());
        assertEquals(100, withPicture.bitmap.getWidth());

        // No extra_bitmap is given here, yet the image view must still get a drawable. An empty
        // level hides the level row.
        BarDecodeActivity redrawn = Robolectric.buildActivity(BarDecodeActivity.class,
                result("TEXT", "TEXT", "TEXT", "CODE_39", "")).setup().get();
        assertNotNull(((ImageView) redrawn.findViewById(R.id.iv_bitmap)).getDrawable());
        assertEquals(View.GONE, redrawn.findViewById(R.id.lo_level).getVisibility());

        // Tapping the picture opens a dialog that must show an image in bar_image.
        redrawn.findViewById(R.id.iv_bitmap).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(((ImageView) dialog.findViewById(R.id.bar_image)).getDrawable());
    }

    @Test
    public void actionButtonOpensGeoLinksAndBooksAndClosesOtherTypes() {
        // Each row holds the raw text, the type and the URI the action button must view. ISBN
        // becomes a books link ending in the number, while GEO and URI view the text itself.
        String[][] cases = {{"geo:1,2", "GEO", "geo:1,2"}, {"https://example.org/", "URI", "https://example.org/"},
                {"9780306406157", "ISBN", "https://books.google.com/books?vid=ISBN9780306406157"}};
        for (String[] c : cases) {
            BarDecodeActivity screen = Robolectric.buildActivity(BarDecodeActivity.class,
                    result(c[0], c[0], c[1], "QR_CODE", "")).setup().get();
            // Drains anything started during setup, so the next read returns the button's own
            // intent.
            shadowOf(screen).getNextStartedActivity();
            screen.findViewById(R.id.bt_execute).performClick();
            Intent view = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(c[2], view.getData().toString());
        }
        // For a TEXT result the action button finishes the screen instead of starting anything.
        BarDecodeActivity text = Robolectric.buildActivity(BarDecodeActivity.class, result("hi", "hi", "TEXT", "QR_CODE", "")).setup().get();
        text.findViewById(R.id.bt_execute).performClick();
        assertTrue(text.isFinishing());
    }

    @Test
    public void menuShowsTheTypesItemSharesCopiesAndAddsTheContact() {
        String card = "MECARD:N:Doe,John;TEL:555123;EMAIL:john@example.org;;";
        BarDecodeActivity screen = Robolectric.buildActivity(BarDecodeActivity.class,
                result(card, "John Doe", "ADDRESSBOOK", "QR_CODE", "")).setup().get();
        // The menu is built by hand on a RoboMenu, and onPrepareOptionsMenu runs so the
        // type-dependent visibility applies. For ADDRESSBOOK only the add-contact item of these
        // type items is visible.
        Menu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        screen.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.menu_add_contact).isVisible());
        assertFalse(menu.findItem(R.id.menu_uri).isVisible() || menu.findItem(R.id.menu_map).isVisible()
                || menu.findItem(R.id.menu_isbn).isVisible());

        // Drains earlier intents so the chooser read next belongs to the share item.
        shadowOf(screen).getNextStartedActivity();
        screen.onOptionsItemSelected(menu.findItem(R.id.menu_share));
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        // Share and copy both use the displayed content, not the raw MECARD text.
        assertEquals("John Doe", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        screen.onOptionsItemSelected(menu.findItem(R.id.menu_copy));
        assertEquals("John Doe", ((ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

        // Adding a contact asks for confirmation first. After the positive click and a looper
        // idle, the insert intent must carry the name, phone and email.
        screen.onOptionsItemSelected(menu.findItem(R.id.menu_add_contact));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent insert = shadowOf(screen).getNextStartedActivity();
        assertEquals(ContactsContract.Intents.Insert.ACTION, insert.getAction());
        assertEquals("John Doe", insert.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("555123", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals("john@example.org", insert.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
    }
}
