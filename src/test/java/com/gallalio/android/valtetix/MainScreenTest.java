/*
 * Drives the main screen's two long-press menus, the typed-input screen, the contacts source and
 * the options menu through Robolectric. Most steps are checked by the intent they start rather
 * than by running the next screen. contextMenu builds a fresh menu the way a long press would, and
 * typed and showBarcode run the input and barcode screens on their own. Codes shown on screen are
 * decoded back from the bitmap with ZXing, so the picture itself is checked. FakeContacts answers
 * the contacts queries for the vCard path and must be registered under the contacts authority
 * before the main screen asks for a contact.
 */
package com.gallalio.android.valtetix;

import static com.gallalio.android.valtetix.TestSupport.read;
import static com.gallalio.android.valtetix.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.view.ContextMenu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The main screen, typed input, the QR sources and the options menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {

    /**
     * Calls the listener the button registered for its context menu on a new, empty menu with no
     * menu info. Each call therefore reflects the state at that moment; a menu built earlier keeps
     * its old enabled flags, which is why the clipboard test builds the menu again.
     */
    static ContextMenu contextMenu(Activity activity, int buttonId) {
        View button = activity.findViewById(buttonId);
        ContextMenu menu = new ContextMenuBuilder(activity);
        shadowOf(button).getOnCreateContextMenuListener().onCreateContextMenu(menu, button, null);
        return menu;
    }

    static ImageBarcodeActivity showBarcode(Intent intent) throws Exception {
        ImageBarcodeActivity shown = Robolectric.buildActivity(ImageBarcodeActivity.class, intent).setup().get();
        // The barcode is encoded off the main thread; waiting until barcodeTask is cleared means
        // the image view holds the finished bitmap before the caller reads it.
        waitFor(() -> shown.barcodeTask == null);
        return shown;
    }

    @Test
    public void formatMenuInputMakesAnEan13WithItsCheckDigit() throws Exception {
        ValteTixActivity main = Robolectric.buildActivity(ValteTixActivity.class).setup().get();
        // The bt_qrcode long-press menu lists ten formats. Item 4 is titled EAN-13 while the
        // intent it starts carries EAN_13, so menu titles and format extras are separate values.
        ContextMenu menu = contextMenu(main, R.id.bt_qrcode);
        assertEquals(10, menu.size());
        assertEquals("EAN-13", menu.findItem(4).getTitle().toString());
        main.onContextItemSelected(menu.findItem(4));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals("EAN_13", next.getStringExtra("Format"));

        InputActivity input = Robolectric.buildActivity(InputActivity.class, next).setup().get();
        // Twelve digits are typed and the screen appends the check digit. With weights 1 and 3
        // from the left, 5+27+0+3+2+9+4+3+2+9+4+15 = 83, and 90 - 83 = 7, giving 5901234123457.
        input.inputText.setText("590123412345");
        input.findViewById(R.id.inputBtn).performClick();
        Intent image = shadowOf(input).getNextStartedActivity();
        assertEquals(ImageBarcodeActivity.class.getName(), image.getComponent().getClassName());
        assertEquals("5901234123457", image.getStringExtra("Context"));

        // The result is decoded from the drawn bitmap, so a picture that looks right but does not
        // decode fails the test.
        ImageBarcodeActivity shown = showBarcode(image);
        Bitmap bitmap = ((BitmapDrawable) shown.imageView.getDrawable()).getBitmap();
        assertEquals("5901234123457", read(bitmap).getText());
        assertEquals("EAN-13", shown.getTitle().toString());
    }

    /**
     * Runs the input screen for one format and text, with Format and FormatName set to the same
     * value. It returns the Context extra of the screen that pressing the button starts, or null
     * when nothing is started, as for empty text.
     */
    static String typed(String format, String text) {
        Intent intent = new Intent().putExtra("Format", format).putExtra("FormatName", format);
        InputActivity input = Robolectric.buildActivity(InputActivity.class, intent).setup().get();
        input.inputText.setText(text);
        input.findViewById(R.id.inputBtn).performClick();
        Intent next = shadowOf(input).getNextStartedActivity();
        return next == null ? null : next.getStringExtra("Context");
    }

    @Test
    public void inputButtonCompletesCheckDigitsPadsItfAndIgnoresEmptyText() {
        // EAN-8 weights run 3 and 1 from the left: 3+2+9+4+15+6+21 = 60, so the check digit is 0.
        // For the UPC-A line the same weighting sums to 58, and the check digit is 2.
        assertEquals("12345670", typed("EAN_8", "1234567"));
        assertEquals("036000291452", typed("UPC_A", "03600029145"));
        // ITF codes digits in pairs, so an odd count gets a leading zero (123 becomes 0123) and an
        // even count is kept as typed.
        assertEquals("0123", typed("ITF", "123"));
        assertEquals("1234", typed("ITF", "1234"));
        assertEquals("HELLO", typed("CODE_39", "HELLO"));
        assertNull(typed("CODE_128", ""));

        InputActivity input = Robolectric.buildActivity(InputActivity.class,
                new Intent().putExtra("Format", "CODE_128")).setup().get();
        input.inputText.setText("abc");
        // Cancel empties the field; nothing is started.
        input.findViewById(R.id.inputCancelBtn).performClick();
        assertEquals("", input.inputText.getText().toString());
        InputActivity pdf = Robolectric.buildActivity(InputActivity.class, new Intent().putExtra("Format", "PDF_417")).setup().get();
        // The hint follows the format; for PDF_417 it is Text.
        assertEquals("Text", pdf.inputText.getHint().toString());
    }

    @Test
    public void qrMenuMakesCodesFromTypedTextAndTheClipboard() throws Exception {
        ValteTixActivity main = Robolectric.buildActivity(ValteTixActivity.class).setup().get();
        ContextMenu menu = contextMenu(main, R.id.bt_barcode);
        // The bt_barcode menu has three items. Item 103 uses the clipboard and stays disabled
        // while the clipboard, which starts empty in each test, holds no text.
        assertEquals(3, menu.size());
        assertFalse(menu.findItem(103).isEnabled());

        // Item 101 starts a screen whose Format extra is QR_CODE.
        main.onContextItemSelected(menu.findItem(101));
        assertEquals("QR_CODE", shadowOf(main).getNextStartedActivity().getStringExtra("Format"));

        ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).setText("from the clipboard");
        menu = contextMenu(main, R.id.bt_barcode);
        assertTrue(menu.findItem(103).isEnabled());
        // With text on the clipboard, item 103 goes straight to the barcode screen with that text,
        // and the text is decoded back from the picture.
        main.onContextItemSelected(menu.findItem(103));
        Intent image = shadowOf(main).getNextStartedActivity();
        assertEquals("QR_CODE", image.getStringExtra("Format"));
        ImageBarcodeActivity shown = showBarcode(image);
        assertEquals("from the clipboard", read(((BitmapDrawable) shown.imageView.getDrawable()).getBitmap()).getText());
    }

    /**
     * A contacts provider with two contacts whose vCards carry a photo: contact 7's is short,
     * contact 8's photo is long and its length unknown.
     */
    public static final class FakeContacts extends FakeMediaStore {
        /**
         * The PHOTO line sits between the name line and the telephone line, so removing it must
         * keep both neighbours intact.
         */
        static final String VCARD = "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Doe;John\r\n"
                + "PHOTO;ENCODING=BASE64;TYPE=JPEG:AAAAAAAA\r\nTEL:555123\r\nEND:VCARD\r\n";

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query gets one row holding a lookup key: "large" for contact 8 and "john" for
            // any other id. openAssetFile then sees that key as the last path segment.
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Contacts.LOOKUP_KEY});
            cursor.addRow(new Object[]{"8".equals(uri.getLastPathSegment()) ? "large" : "john"});
            return cursor;
        }

        @Override
        public AssetFileDescriptor openAssetFile(Uri uri, String mode) {
            try {
                // Both cards are written to the same cache file, which each call overwrites. The
                // large card replaces the photo text with 3000 A's, made by turning a blank char
                // array into A's.
                boolean large = "large".equals(uri.getLastPathSegment());
                File file = new File(getContext().getCacheDir(), "john.vcf");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write((large ? VCARD.replace("AAAAAAAA", new String(new char[3000]).replace('\0', 'A')) : VCARD).getBytes("UTF-8"));
                }
                // The large card reports UNKNOWN_LENGTH instead of its size. The reader then
                // cannot size its buffer from the descriptor and must read the stream to its end.
                return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0,
                        large ? AssetFileDescriptor.UNKNOWN_LENGTH : file.length());
            } catch (Exception e) {
                // The override declares no checked exceptions, so file errors come out as
                // IllegalStateException.
                throw new IllegalStateException(e);
            }
        }
    }

    @Test
    public void contactItemAsksForContactsThenMakesAQrOfTheVcardWithoutItsPhoto() throws Exception {
        // The provider must be registered before the main screen reads a contact.
        Robolectric.setupContentProvider(FakeContacts.class, ContactsContract.AUTHORITY);
        ValteTixActivity main = Robolectric.buildActivity(ValteTixActivity.class).setup().get();
        main.onContextItemSelected(contextMenu(main, R.id.bt_barcode).findItem(104));
        // Without the contacts permission, item 104 only requests it under code 201. The started
        // activity is taken off the queue so that the next check sees the pick intent alone.
        assertEquals(201, shadowOf(main).getLastRequestedPermission().requestCode);
        shadowOf(main).getNextStartedActivity();

        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Reporting the grant for code 201 makes the screen go on to the contact picker.
        main.onRequestPermissionsResult(201, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{0});
        assertEquals(Intent.ACTION_PICK, shadowOf(main).getNextStartedActivity().getAction());

        // The picked contact comes back under request code 1 as a contact uri ending in 7, which
        // FakeContacts maps to the short card.
        main.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        String vcard = shadowOf(main).getNextStartedActivity().getStringExtra("Context");
        assertTrue(vcard.contains("N:Doe;John") && vcard.contains("TEL:555123"));
        // Only the PHOTO line is removed; the name and number lines stay.
        assertFalse(vcard.contains("PHOTO"));
        // A long card of unknown length is read whole, and its photo cut the same way.
        main.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "8")));
        // Contact 8 differs only in its photo, so once the photo is cut its text equals that of
        // contact 7.
        assertEquals(vcard, shadowOf(main).getNextStartedActivity().getStringExtra("Context"));

        // A card shared as a stream alone is made into a QR code too.
        File card = new File(main.getCacheDir(), "shared.vcf");
        try (FileOutputStream out = new FileOutputStream(card)) {
            out.write(FakeContacts.VCARD.getBytes("UTF-8"));
        }
        // Only create is run, so the shared stream has already been read when create returns.
        // content holds the card text and the screen is not finishing.
        ImageBarcodeActivity shared = Robolectric.buildActivity(ImageBarcodeActivity.class,
                new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(card))).create().get();
        assertFalse(shared.isFinishing());
        // A card shared as a stream yields the same photo-free text as the picked contact.
        assertEquals(vcard, shared.content);
    }

    @Test
    public void optionsMenuCopyrightAndShortcutsOpenTheirScreensOnce() {
        ValteTixActivity main = Robolectric.buildActivity(ValteTixActivity.class).setup().get();
        // getNextStartedActivity takes started intents off the queue in order, so each check sees
        // only the screen its own menu item opened.
        shadowOf(main).clickMenuItem(R.id.menu_history);
        assertEquals(HistoryListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.menu_preferences);
        assertEquals(Preferences.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.menu_open_source_code);
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
        // The toolbar's navigation button is found through its content description; clicking it
        // opens the about screen.
        Toolbar bar = main.findViewById(androidx.appcompat.R.id.action_bar);
        ArrayList<View> home = new ArrayList<>();
        bar.findViewsWithText(home, bar.getNavigationContentDescription(), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        home.get(0).performClick();
        assertEquals("com.gallalio.android.common.about.AboutActivity", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.activity_bar_maker_copyright).performClick();
        Intent about = shadowOf(main).getNextStartedActivity();
        Activity aboutScreen = Robolectric.buildActivity(com.gallalio.android.common.about.AboutActivity.class, about).setup().get();
        assertEquals("ValteTix 1.0", textOf(aboutScreen));

        // With the scan shortcut action, the scanner starts only once the window gains focus. A
        // second focus event starts nothing, so the shortcut acts once per screen.
        ValteTixActivity scan = Robolectric.buildActivity(ValteTixActivity.class, new Intent("shortcut_scan")).setup().get();
        scan.onWindowFocusChanged(true);
        assertEquals("com.gallalio.android.valtetix.scanner.ScannerActivity",
                shadowOf(scan).getNextStartedActivity().getComponent().getClassName());
        scan.onWindowFocusChanged(true);
        assertNull(shadowOf(scan).getNextStartedActivity());

        ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).setText("shortcut text");
        // The clipboard belongs to the whole application, so text set through main is what the
        // clipboard shortcut turns into a code.
        ValteTixActivity clip = Robolectric.buildActivity(ValteTixActivity.class, new Intent("shortcut_clipboard")).setup().get();
        clip.onWindowFocusChanged(true);
        assertEquals("shortcut text", shadowOf(clip).getNextStartedActivity().getStringExtra("Context"));
    }

    static String textOf(Activity activity) {
        // Takes the first child of the content frame and casts it to TextView, so it throws a
        // ClassCastException if the screen's layout starts with any other view.
        View content = ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return ((TextView) content).getText().toString();
    }
}
