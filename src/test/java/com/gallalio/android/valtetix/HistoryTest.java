/*
 * Tests the scan history screen, which keeps its scans as a JSON array under "extra_history_data"
 * in the "ValteTix_history" preferences. Each test writes that array before the activity is set up
 * and idles the main looper so the list loads. It then drives search, item taps, the context menu
 * and the options menu. Checks cover the list adapter, the started intents, the array written
 * back, and the exported workbook, which is reread with Apache POI.
 */
package com.gallalio.android.valtetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.File;
import java.io.FileInputStream;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The scan history screen. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    /**
     * Two scans in order, a TEXT one and then a URI one, under the same keys the result screen
     * reads.
     */
    static final String TWO = "[{\"extra_content\":\"Alpha text\",\"extra_result\":\"Alpha text\",\"extra_type\":\"TEXT\","
            + "\"extra_format\":\"QR_CODE\",\"extra_level\":\"M\"},{\"extra_content\":\"https://beta.example/\","
            + "\"extra_result\":\"https://beta.example/\",\"extra_type\":\"URI\",\"extra_format\":\"QR_CODE\",\"extra_level\":\"L\"}]";

    static HistoryListActivity historyScreen(String json) {
        // The array is committed before setup so the screen finds it when created. Idling the
        // looper lets posted loading work run before the test reads the list.
        RuntimeEnvironment.getApplication().getSharedPreferences("ValteTix_history", 0).edit().putString("extra_history_data", json).commit();
        HistoryListActivity screen = Robolectric.buildActivity(HistoryListActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    static ListView list(HistoryListActivity screen) {
        return screen.historyFragment.getListView();
    }

    static String stored() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("ValteTix_history", 0).getString("extra_history_data", null);
    }

    @Test
    public void historyListsScansAndSearchFiltersThem() {
        HistoryListActivity screen = historyScreen(TWO);
        assertEquals(2, list(screen).getAdapter().getCount());
        // An item's "info" holds the scan's type.
        assertEquals("URI", screen.historyFragment.adapter.getItem(1).get("info"));

        SearchView search = screen.searchView;
        // Typing "beta" into the expanded search view filters the list to one row. Pressing back
        // then collapses the search and brings both rows back.
        search.setIconified(false);
        search.setQuery("beta", false);
        assertEquals(1, list(screen).getAdapter().getCount());
        assertEquals("https://beta.example/", screen.historyFragment.adapter.getItem(0).get("content"));
        screen.onBackPressed();
        assertTrue(search.isIconified());
        assertEquals(2, list(screen).getAdapter().getCount());
    }

    @Test
    public void tapOpensTheScanAsAResult() {
        HistoryListActivity screen = historyScreen(TWO);
        screen.searchView.setIconified(false);
        screen.searchView.setQuery("alpha", false);
        // Position 0 of the filtered list must map to the Alpha scan. The opened intent has no
        // action, so it is a result-extras intent rather than an image to decode.
        list(screen).performItemClick(null, 0, 0);
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(BarDecodeActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Alpha text", open.getStringExtra("extra_content"));
        assertEquals("TEXT", open.getStringExtra("extra_type"));
        assertEquals("M", open.getStringExtra("extra_level"));
        assertNull(open.getAction());
    }

    @Test
    public void deleteRemovesOneScanAndDeleteAllClearsThem() throws Exception {
        ActivityController<HistoryListActivity> controller = Robolectric.buildActivity(HistoryListActivity.class);
        RuntimeEnvironment.getApplication().getSharedPreferences("ValteTix_history", 0).edit().putString("extra_history_data", TWO).commit();
        HistoryListActivity screen = controller.setup().get();
        ShadowLooper.idleMainLooper();
        // The context menu is built by hand with AdapterContextMenuInfo for position 0.
        // TestSupport.withInfo attaches that info to the chosen item.
        ContextMenu menu = new ContextMenuBuilder(screen);
        AdapterView.AdapterContextMenuInfo first = new AdapterView.AdapterContextMenuInfo(null, 0, 0);
        screen.historyFragment.onCreateContextMenu(menu, list(screen), first);
        assertEquals("Delete", menu.findItem(R.id.delete).getTitle().toString());
        screen.historyFragment.onContextItemSelected(TestSupport.withInfo(menu.findItem(R.id.delete), first));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, list(screen).getAdapter().getCount());
        // After the delete is confirmed, the stored array already holds only the Beta scan.
        assertEquals("https://beta.example/", new JSONArray(stored()).getJSONObject(0).getString("extra_content"));

        // Delete-all also asks for confirmation. The empty stored array is checked only after
        // destroy.
        shadowOf(screen).clickMenuItem(R.id.action_delete);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, list(screen).getAdapter().getCount());
        controller.pause().stop().destroy();
        assertEquals(0, new JSONArray(stored()).length());
    }

    @Test
    public void exportSharesAnXlsWorkbookAndAnEmptyHistoryExportsNothing() throws Exception {
        HistoryListActivity screen = historyScreen(TWO);
        // Export writes export_history.xls into the external cache and shares it through the file
        // provider as application/vnd.ms-excel.
        shadowOf(screen).clickMenuItem(R.id.action_export);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/vnd.ms-excel", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.gallalio.android.valtetix.fileprovider", uri.getAuthority());
        try (HSSFWorkbook workbook = new HSSFWorkbook(new FileInputStream(new File(screen.getExternalCacheDir(), "export_history.xls")))) {
            HSSFSheet sheet = workbook.getSheet("History");
            // Row 0 is the header row. With two scans the last row index is 2, column 0 numbers
            // scans from 1 so the second is 2.0, column 2 holds the type and column 3 the content.
            assertEquals("Content", sheet.getRow(0).getCell(3).getStringCellValue());
            assertEquals(2, sheet.getLastRowNum());
            assertEquals(2.0, sheet.getRow(2).getCell(0).getNumericCellValue(), 0);
            assertEquals("https://beta.example/", sheet.getRow(2).getCell(3).getStringCellValue());
            assertEquals("URI", sheet.getRow(2).getCell(2).getStringCellValue());
        }

        HistoryListActivity empty = historyScreen("[]");
        // Intents started during setup are drained first, so the null check sees only what export
        // started, which must be nothing.
        shadowOf(empty).getNextStartedActivity();
        shadowOf(empty).clickMenuItem(R.id.action_export);
        assertNull(shadowOf(empty).getNextStartedActivity());
    }
}
