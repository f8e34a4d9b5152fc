/*
 * Hosts a barcode list fragment and moves the saved barcode list between the app's preferences and
 * a text file. Import starts from the options menu with the system document picker, under request
 * code 1. If launching the picker throws and storage is not scoped, import falls back to a file
 * chooser, under request code 2, once write permission is held, and onRequestPermissionsResult
 * resumes that path when the permission arrives. Both results reach onActivityResult, which passes
 * the stream to importBarcodes and then reloads and redraws the fragment. Export writes the stored
 * JSON array as UTF-8, either into the shared Downloads collection or into a folder on external
 * storage.
 */
package com.gallalio.android.valtetix;

import callbacks.QueryTextHandler;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toast;

import android.provider.MediaStore;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.appcompat.widget.SearchView;

import app.valtetix.ui.BarcodeListFragment;

import com.gallalio.android.common.filedialog.FileChoiceActivity;

import support.ActionBarSupport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.Channels;
import java.nio.charset.Charset;

import org.json.JSONArray;
import org.json.JSONObject;


@SuppressWarnings("deprecation")
public class BarcodeListActivity extends AppCompatActivity {

	/**
	 * Created in onCreate; onActivityResult asks it to reload and redraw only after an import
	 * succeeds.
	 */
	public BarcodeListFragment listFragment;
	/**
	 * Kept from onCreateOptionsMenu so onBackPressed can collapse the search menu item.
	 */
	public Menu optionsMenu;
	/**
	 * Stays null until the options menu is built, which is why onBackPressed checks for null.
	 */
	public SearchView searchView;
	/**
	 * Attached as the search view's query listener when the options menu is built.
	 */
	public final QueryTextHandler searchListener = new QueryTextHandler(28, this);
	/**
	 * Mode 0 passed to getSharedPreferences, the private mode.
	 */
	private static final int NO_FLAGS = 0;


	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// finish() does not return from onCreate, so the action bar and fragment are still set up
		// before the activity closes.
		if (!ValteTixActivity.isSignatureValid(this)) {
			finish();
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}
		this.listFragment = new BarcodeListFragment();
		// The fragment fills the whole content area and goes through the framework fragment
		// manager, not the support one.
		getFragmentManager().beginTransaction().replace(android.R.id.content, this.listFragment).commit();
		// Keeps the soft keyboard hidden when the screen opens, even though the menu holds a
		// search field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.barcode_list, menu);
		// The search view exists only after inflation, so searchView is null until this method has
		// run.
		this.searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
		this.searchView.setOnQueryTextListener(this.searchListener);
		this.optionsMenu = menu;
		return true;
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		// Home closes the screen, the import item starts a file pick, and the export item writes
		// the file; any other id returns false so the framework keeps handling it.
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
			return true;
		} else if (id == R.id.action_import2) {
			try {
				// The picked document's URI comes back under request code 1; the title extra only
				// suggests a file name.
				Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
				intent.addCategory("android.intent.category.OPENABLE");
				intent.setType("text/plain");
				intent.putExtra("android.intent.extra.TITLE", "valtetix_list.txt");
				startActivityForResult(intent, 1);
			} catch (Exception e) {
				e.printStackTrace();
				// On scoped storage there is no file-chooser fallback, so only the exception
				// message is shown.
				if (ActionBarSupport.usesScopedStorage(this)) {
					Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
				} else {
					// No document picker available: fall back to the built-in file chooser
					boolean isSuccess = false;
					if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
						isSuccess = true;
					}
					// With permission held, the chooser returns a path under request code 2;
					// otherwise request 300 asks for it, and onRequestPermissionsResult opens the
					// chooser if it is granted.
					if (isSuccess) {
						Intent intent2 = new Intent(this, FileChoiceActivity.class);
						intent2.putExtra("type", 1);
						startActivityForResult(intent2, 2);
					} else {
						Toast.makeText(this, R.string.storage_permission_needed, Toast.LENGTH_LONG).show();
						ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 300);
					}
				}
			}
			return true;
		} else if (id != R.id.action_export2) {
			return false;
		} else {
			// Export runs when write permission is granted or storage is scoped; otherwise request
			// 301 asks first, and export resumes in onRequestPermissionsResult.
			if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
				exportBarcodes();
			} else if (ActionBarSupport.usesScopedStorage(this)) {
				exportBarcodes();
			} else {
				Toast.makeText(this, R.string.storage_permission_needed, Toast.LENGTH_LONG).show();
				ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 301);
			}
			return true;
		}
	}

	@Override
	public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		boolean isSuccess = false;
		// Each code counts as granted if any checked result is PERMISSION_GRANTED, looking only at
		// the first min(permissions, grantResults) entries. An empty result array, as from a
		// cancelled dialog, therefore counts as denied, and a denial does nothing further.
		if (requestCode == 300) {
			int size = Math.min(permissions.length, grantResults.length);
			int i = 0;
			while (true) {
				if (i >= size) {
					break;
				} else if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
					isSuccess = true;
					break;
				} else {
					i++;
				}
			}
			if (isSuccess) {
				Intent intent = new Intent(this, FileChoiceActivity.class);
				intent.putExtra("type", 1);
				startActivityForResult(intent, 2);
				return;
			}
		} else if (requestCode == 301) {
			int size = Math.min(permissions.length, grantResults.length);
			int i = 0;
			while (true) {
				if (i >= size) {
					break;
				} else if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
					isSuccess = true;
					break;
				} else {
					i++;
				}
			}
			if (isSuccess) {
				exportBarcodes();
			}
		}
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks and results without data are ignored.
		if (resultCode == RESULT_OK && data != null) {
			// Code 2 comes from the file chooser with an absolute path extra; code 1 comes from
			// the document picker with a content URI.
			if (requestCode == 2) {
				String path = data.getStringExtra("file_path");
				// A null path makes the FileInputStream constructor throw, and that lands in the
				// failure toast; try-with-resources closes the stream when the import throws.
				try (FileInputStream input = new FileInputStream(path)) {
					boolean isSuccess = importBarcodes(this, input);
					if (isSuccess) {
						this.listFragment.loadBarcodes();
						this.listFragment.refreshList();
					}
					Toast.makeText(this, isSuccess ? R.string.import_succeeded : R.string.import_failed, Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					Toast.makeText(this, R.string.import_failed, Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			} else if (requestCode == 1) {
				Uri uri = data.getData();
				// A null URI ends the method without any toast.
				if (uri != null) {
					try (InputStream input = getContentResolver().openInputStream(uri)) {
						boolean isSuccess = importBarcodes(this, input);
						if (isSuccess) {
							this.listFragment.loadBarcodes();
							this.listFragment.refreshList();
						}
						Toast.makeText(this, isSuccess ? R.string.import_succeeded : R.string.import_failed, Toast.LENGTH_LONG).show();
					} catch (Exception e) {
						Toast.makeText(this, R.string.import_failed, Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	public final void onBackPressed() {
		// Without a search view, or when the search is closed, back leaves normally; otherwise the press only
		// closes the search.
		if (this.searchView == null || this.searchView.isIconified()) {
			super.onBackPressed();
			return;
		}
		this.searchView.setIconified(true);
		this.searchView.onActionViewCollapsed();
		this.optionsMenu.findItem(R.id.action_search).collapseActionView();
	}

	/**
	 * Parses the whole stream as one JSON array and appends each object that has content, format
	 * and format_name to the array stored under extra_barcodes_data. It returns false, leaving
	 * storage untouched, if reading or parsing fails or if any element is not an object. Elements
	 * missing a key are skipped silently, and entries already stored are appended again. Example:
	 * importing [{content,format,format_name},{content}] into a stored array of 2 yields 3
	 * entries.
	 */
	public static boolean importBarcodes(Activity activity, InputStream input) {
		JSONArray importedBarcodes;
		try {
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			while (true) {
				int len = input.read(buffer);
				if (len == -1) {
					break;
				}
				output.write(buffer, 0, len);
			}
			// Decoding waits until the whole stream is buffered, so a multi-byte UTF-8 character
			// split across two reads still decodes correctly.
			importedBarcodes = new JSONArray(output.toString("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		SharedPreferences sharedPreferences = activity.getSharedPreferences("ValteTix_barcodes", NO_FLAGS);
		String json = sharedPreferences.getString("extra_barcodes_data", "");
		// A missing or unparseable stored value leaves this null, so the import starts from an
		// empty array and the old value is overwritten.
		JSONArray existingBarcodes = null;
		try {
			existingBarcodes = new JSONArray(json);
		} catch (Exception e) {}
		if (existingBarcodes == null) {
			existingBarcodes = new JSONArray();
		}
		try {
			for (int i = 0; i < importedBarcodes.length(); i++) {
				JSONObject obj = importedBarcodes.getJSONObject(i);
				if (obj.has("content") && obj.has("format") && obj.has("format_name")) {
					existingBarcodes.put(obj);
				}
			}
		} catch (Exception e) {
			return false;
		}
		String temp = existingBarcodes.toString();
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putString("extra_barcodes_data", temp);
		// commit() writes synchronously, so the caller's reload that follows sees the new list.
		edit.commit();
		return true;
	}

	/**
	 * Writes the stored JSON text unchanged as UTF-8 to valtetix_list.txt. On scoped storage it
	 * goes through MediaStore into Download/ValteTix, otherwise straight into a ValteTix folder on
	 * external storage. Failures are only logged, with no toast.
	 */
	public final void exportBarcodes() {
		String barcodesData = getSharedPreferences("ValteTix_barcodes", NO_FLAGS).getString("extra_barcodes_data", "");
		if (ActionBarSupport.usesScopedStorage(this)) {
			try {
				ContentValues values = new ContentValues();
				// relative_path and _display_name are MediaStore column names; each call inserts a
				// new Downloads row.
				values.put("relative_path", "Download/ValteTix");
				values.put("_display_name", "valtetix_list.txt");
				Uri imageUri = getApplicationContext().getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
				try (OutputStream os = getContentResolver().openOutputStream(imageUri, "rw")) {
					// If the resolver returns no stream, nothing is written and no toast appears.
					if (os != null) {
						if (barcodesData != null) {
							Channels.newChannel(os).write(Charset.forName("UTF-8").encode(barcodesData));
						}
						os.flush();
						os.close();
						Toast.makeText(this, getString(R.string.export_saved_to) + " Download/ValteTix/valtetix_list.txt", Toast.LENGTH_LONG).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
		String fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ValteTix/valtetix_list.txt";
		// Example: …/ValteTix/valtetix_list.txt splits at its last slash into the …/ValteTix
		// directory, which is created with any missing parents before the file is opened.
		int i = fileName.lastIndexOf("/");
		if (i != -1) {
			File directory = new File(fileName.substring(0, i));
			if (!directory.exists()) {
				directory.mkdirs();
			}
		}
		// FileOutputStream truncates an existing file, so each export replaces the previous one.
		try (FileOutputStream fileOutputStream = new FileOutputStream(fileName)) {
			if (barcodesData != null) {
				Channels.newChannel(fileOutputStream).write(Charset.forName("UTF-8").encode(barcodesData));
			}
			fileOutputStream.flush();
			fileOutputStream.close();
			Toast.makeText(this, getString(R.string.export_saved_to) + " " + fileName, Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
