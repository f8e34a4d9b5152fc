/*
 * Shows the scan history in a fragment and keeps it as a JSON array string under
 * extra_history_data in private preferences. addToHistory appends a record from other screens,
 * optionally refusing one whose content and result both match an existing entry. The menu can
 * clear the history after a confirmation dialog or export the fragment's current items as a
 * spreadsheet shared through a chooser. When the activity is destroyed, the fragment's JSON string
 * is written back to the same key, replacing what is stored.
 */
package com.gallalio.android.valtetix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.FileProvider;

import app.valtetix.ui.HistoryFragment;

import dialogs.DialogButtonHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import org.json.JSONArray;
import org.json.JSONObject;

import callbacks.QueryTextHandler;

@SuppressWarnings("deprecation")
public class HistoryListActivity extends AppCompatActivity {

	/**
	 * Created in onCreate; its items feed the export, and its historyJson is saved on destroy.
	 */
	public HistoryFragment historyFragment;
	public SearchView searchView;
	public Menu optionsMenu;
	/**
	 * Attached to the search view when the options menu is built.
	 */
	public final QueryTextHandler searchListener = new QueryTextHandler(29, this);
	private static final int NO_FLAGS = 0;


	/**
	 * The parameter named context holds the content value. Returns false only when duplicates are
	 * refused and one entry matches both extra_result and extra_content; otherwise it appends a
	 * record with five keys and returns true, even if the save threw.
	 */
	public static boolean addToHistory(Activity activity, String context, String result, String type, String format, String level, boolean allowDuplicateValues) {
		SharedPreferences sharedPreferences = activity.getSharedPreferences("ValteTix_history", NO_FLAGS);
		JSONArray history = null;
		String json = sharedPreferences.getString("extra_history_data", "");
		// Missing or non-array stored text throws before the duplicate check, so the record goes
		// into a fresh array that replaces the old value. An entry lacking either key stops the
		// check at that entry, keeping the parsed history.
		try {
			history = new JSONArray(json);
			if (!allowDuplicateValues) {
				for (int i = 0; i < history.length(); i++) {
					JSONObject object = history.getJSONObject(i);
					if (object.getString("extra_result").equals(result)
							&& object.getString("extra_content").equals(context)) {
						return false;
					}
				}
			}
		} catch (Exception e) {
		}
		if (history == null) {
			history = new JSONArray();
		}
		try {
			JSONObject barcodeMap = new JSONObject();
			barcodeMap.put("extra_content", context);
			barcodeMap.put("extra_result", result);
			barcodeMap.put("extra_type", type);
			barcodeMap.put("extra_format", format);
			barcodeMap.put("extra_level", level);
			history.put(barcodeMap);
			String barcodesJson = history.toString();
			SharedPreferences.Editor edit = sharedPreferences.edit();
			edit.putString("extra_history_data", barcodesJson);
			edit.commit();
		} catch (Exception e) {

		}
		return true;
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.history, menu);
		optionsMenu = menu;
		searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
		searchView.setOnQueryTextListener(searchListener);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}
		historyFragment = new HistoryFragment();
		getFragmentManager().beginTransaction().replace(android.R.id.content, historyFragment).commit();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
			return true;
		} else if (id == R.id.action_delete) {
			// The no button passes a null listener, which only dismisses the dialog.
			new AlertDialog.Builder(this).setTitle(R.string.clear_history_title).setMessage(R.string.clear_history_message).setPositiveButton(android.R.string.yes, new DialogButtonHandler(3, this)).setNegativeButton(android.R.string.no, null).create().show();
			return true;
		} else if (id != R.id.action_export) {
			return false;
		} else {
			// Export does nothing when there is no fragment, no items or no external cache
			// directory, yet the item still counts as handled.
			if (!(historyFragment == null)) {
				ArrayList<HashMap<String, String>> items = historyFragment.items;
				try {
					if (items.isEmpty()) {
						return true;
					}
					File temp = historyFragment.activity.getExternalCacheDir();
					if (temp == null) {
						return true;
					}
					// Row 0 holds the headers; item n goes into row n with n in its first cell, so
					// 3 items fill rows 1 to 3 with indices 1 to 3.
					try (HSSFWorkbook wb = new HSSFWorkbook()) {
						HSSFSheet sheet = wb.createSheet(historyFragment.getString(R.string.history_sheet));
						HSSFRow row = sheet.createRow(0);
						row.createCell(0).setCellValue("index");
						row.createCell(1).setCellValue(historyFragment.getString(R.string.history_format));
						row.createCell(2).setCellValue(historyFragment.getString(R.string.history_type));
						row.createCell(3).setCellValue(historyFragment.getString(R.string.history_content));
						int index = 1;
						for (HashMap<String, String> map : items) {
							HSSFRow dataRow = sheet.createRow(index);
							dataRow.createCell(0).setCellValue(index);
							dataRow.createCell(1).setCellValue(map.get("format"));
							dataRow.createCell(2).setCellValue(map.get("info"));
							dataRow.createCell(3).setCellValue(map.get("content"));
							index++;
						}
						// The same file in the external cache directory is overwritten on each
						// export.
						String path = temp.getAbsolutePath() + "/export_history.xls";
						FileOutputStream fos = new FileOutputStream(path);
						// The workbook writes its document container straight into the file.
						wb.write(fos);
						fos.flush();
						fos.close();
						Intent intent = new Intent("android.intent.action.SEND");
						// From API 24 the file is shared as a content URI from the app's
						// FileProvider, since file URIs may not leave the app there; older
						// versions send a plain file URI.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							intent.putExtra("android.intent.extra.STREAM", FileProvider.getUriForFile(historyFragment.activity, getPackageName() + ".fileprovider", new File(path)));
						} else {
							intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(new File(path)));
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						}
						intent.setType("application/vnd.ms-excel");
						// A null title leaves the chooser with its default heading.
						historyFragment.startActivity(Intent.createChooser(intent, null));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return true;
		}
	}

	/**
	 * Closes an open search. Returns true when it did, so back is consumed, and false when there
	 * is no search view or the search is closed.
	 */
	public final boolean collapseSearch() {
		if (searchView == null || searchView.isIconified()) {
			return false;
		}
		searchView.setIconified(true);
		searchView.onActionViewCollapsed();
		optionsMenu.findItem(R.id.action_search).collapseActionView();
		return true;
	}

	@Override
	public final void onBackPressed() {
		if (!collapseSearch()) {
			super.onBackPressed();
		}
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		// Saving needs the fragment to still hold its activity; the stored history is replaced by
		// historyJson as it stands.
		if (historyFragment != null && historyFragment.activity != null) {
			String json = historyFragment.historyJson;
			SharedPreferences sharedPreferences = historyFragment.activity.getSharedPreferences("ValteTix_history", HistoryListActivity.NO_FLAGS);
			SharedPreferences.Editor edit = sharedPreferences.edit();
			edit.putString("extra_history_data", json);
			edit.commit();
		}
	}
}
