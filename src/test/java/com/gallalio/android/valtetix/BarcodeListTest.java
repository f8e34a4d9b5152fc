/*
 * Robolectric tests of the saved-barcodes screen: listing stored or demo entries, searching,
 * opening an entry, renaming and deleting through the context menu, and importing and exporting
 * JSON files. Each test reaches the screen as a user would, through the main screen's button. Each
 * checks both the rows shown and the JSON string stored in shared preferences.
 */
package com.gallalio.android.valtetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The saved barcodes list. */
@RunWith(RobolectricTestRunner.class)
public class BarcodeListTest {

    static BarcodeListActivity listScreen(String json) {
        // A null json leaves shared preferences untouched; Robolectric starts each test with empty
        // preferences, so the screen then shows its demo entries.
        if (json != null)
            RuntimeEnvironment.getApplication().getSharedPreferences("ValteTix_barcodes", 0).edit().putString("extra_barcodes_data", json).commit();
        ValteTixActivity main = Robolectric.buildActivity(ValteTixActivity.class).setup().get();
        // The list is opened through the main screen's button, and the intent that button started
        // is reused, so the list screen gets the same extras.
        main.findViewById(R.id.bt_from_clipboard).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        BarcodeListActivity screen = Robolectric.buildActivity(BarcodeListActivity.class, open).setup().get();
        // Runs the work posted to the main thread, so the list is filled before the test reads it.
        ShadowLooper.idleMainLooper();
        return screen;
    }

    static ListView list(BarcodeListActivity screen) {
        // Rows are read through the ListView's adapter, which reflects any active search filter.
        return screen.listFragment.getListView();
    }

    static String stored() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("ValteTix_barcodes", 0).getString("extra_barcodes_data", null);
    }

    /**
     * Two entries: a CODE_128 with a custom caption, and a QR mail link without one.
     */
    static final String SAVED = "[{\"content\":\"SAVED-1\",\"format\":\"CODE_128\",\"format_name\":\"Parcel\",\"custom_text\":\"Box 1\"},"
            + "{\"content\":\"mailto:a@example.org\",\"format\":\"QR_CODE\",\"format_name\":\"Mail\"}]";

    @Test
    public void listShowsSavedBarcodesOrTheDemoEntries() {
        BarcodeListActivity demo = listScreen(null);
        // With nothing stored, the screen shows three demo entries, and the third has the format
        // name "Code 39".
        assertEquals(3, list(demo).getAdapter().getCount());
        assertEquals("Code 39", demo.listFragment.adapter.getItem(2).get("format_name"));

        BarcodeListActivity saved = listScreen(SAVED);
        assertEquals(2, list(saved).getAdapter().getCount());
        assertEquals("Parcel", saved.listFragment.adapter.getItem(0).get("format_name"));
    }

    @Test
    public void searchFiltersAndBackClosesItFirst() {
        BarcodeListActivity screen = listScreen(SAVED);
        screen.searchView.setIconified(false);
        // "mail" matches only the second entry, so one row stays.
        screen.searchView.setQuery("mail", false);
        assertEquals(1, list(screen).getAdapter().getCount());
        // The first back press only closes the search and brings both rows back; the screen stays
        // open.
        screen.onBackPressed();
        assertTrue(screen.searchView.isIconified());
        assertEquals(2, list(screen).getAdapter().getCount());
    }

    @Test
    public void tapOpensTheBarcodeWithItsNameAndCaption() {
        BarcodeListActivity screen = listScreen(SAVED);
        list(screen).performItemClick(null, 0, 0);
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(ImageBarcodeActivity.class.getName(), open.getComponent().getClassName());
        // The content travels under the extra "Context", next to "Format", "FormatName" and
        // "CustomText".
        assertEquals("SAVED-1", open.getStringExtra("Context"));
        assertEquals("CODE_128", open.getStringExtra("Format"));
        assertEquals("Parcel", open.getStringExtra("FormatName"));
        assertEquals("Box 1", open.getStringExtra("CustomText"));
    }

    static void pick(BarcodeListActivity screen, int itemId, int position) {
        // Builds the context menu as a long press would, then selects an item that carries the
        // same menu info, so the fragment knows which row was pressed.
        ContextMenu menu = new ContextMenuBuilder(screen);
        AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, position, position);
        screen.listFragment.onCreateContextMenu(menu, list(screen), info);
        screen.listFragment.onContextItemSelected(TestSupport.withInfo(menu.findItem(itemId), info));
    }

    @Test
    public void renameAndDeleteAreSavedAtOnce() throws Exception {
        BarcodeListActivity screen = listScreen(SAVED);
        pick(screen, R.id.barList_ContextPopup_Edit, 1);
        AlertDialog rename = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Confirming the rename dialog without edits keeps the old name "Mail".
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Mail", new JSONArray(stored()).getJSONObject(1).getString("format_name"));

        pick(screen, R.id.barList_ContextPopup_Edit, 1);
        rename = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(rename).getView()).setText("Letters");
        // The text set on the dialog's EditText view is what confirming stores, and the adapter
        // row shows it too.
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Letters", new JSONArray(stored()).getJSONObject(1).getString("format_name"));
        assertEquals("Letters", screen.listFragment.adapter.getItem(1).get("format_name"));

        // Deleting row 0 leaves only the mail entry, both in storage and on screen.
        pick(screen, R.id.barList_ContextPopup_Delete, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        JSONArray left = new JSONArray(stored());
        assertEquals(1, left.length());
        assertEquals("mailto:a@example.org", left.getJSONObject(0).getString("content"));
        assertEquals(1, list(screen).getAdapter().getCount());
    }

    static Uri file(String name, String text) throws Exception {
        // Writes the text into the app's cache folder and returns a file Uri, in the way a
        // document picker would hand one back.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return Uri.fromFile(file);
    }

    @Test
    public void importAppendsValidEntriesRefusesBadFilesAndExportWritesTheList() throws Exception {
        // Registers FakeMediaStore for the "media" authority, which is where the export is written
        // through MediaStore.
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        BarcodeListActivity screen = listScreen(SAVED);
        shadowOf(screen).clickMenuItem(R.id.action_import2);
        // Import starts the system document picker instead of reading a fixed path.
        assertEquals("android.intent.action.OPEN_DOCUMENT", shadowOf(screen).getNextStartedActivity().getAction());

        // Of these two entries only the first has a format, so one entry is appended: 2 + 1 = 3.
        Uri good = file("good.txt", "[{\"content\":\"NEW\",\"format\":\"CODE_39\",\"format_name\":\"New\"},{\"content\":\"no format\"}]");
        // Request code 1 is the import's, and the Uri is passed as the picked document.
        screen.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(good));
        assertEquals("The barcodes were imported.", ShadowToast.getTextOfLatestToast());
        assertEquals(3, new JSONArray(stored()).length());
        assertEquals(3, list(screen).getAdapter().getCount());

        // Text that is not JSON is refused with a toast and leaves the three stored entries as
        // they were.
        screen.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(file("bad.txt", "not json")));
        assertEquals("The file could not be imported.", ShadowToast.getTextOfLatestToast());
        assertEquals(3, new JSONArray(stored()).length());

        shadowOf(screen).clickMenuItem(R.id.action_export2);
        assertEquals("Saved to Download/ValteTix/valtetix_list.txt", ShadowToast.getTextOfLatestToast());
        // FakeMediaStore's folder holds just the one exported file. Its name is the relative path
        // and file name, with slashes written as underscores.
        File exported = FakeMediaStore.dir.listFiles()[0];
        assertEquals("Download_ValteTix_valtetix_list.txt", exported.getName());
        // The exported file holds exactly the stored JSON string.
        assertEquals(stored(), new String(Files.readAllBytes(exported.toPath()), StandardCharsets.UTF_8));
    }
}
