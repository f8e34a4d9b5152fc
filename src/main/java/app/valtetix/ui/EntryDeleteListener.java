/*
 * Handles the Yes button of a delete confirmation for either the barcode list or the history list.
 * It rebuilds the chosen fragment's JSON array without the entry at position, stores the new
 * string on the fragment and commits it to that list's own preferences file and key. It then has
 * the fragment reload. A detached fragment or unparseable JSON leaves the saved data unchanged.
 */
package app.valtetix.ui;

import android.app.Activity;
import android.app.ListFragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import org.json.JSONArray;

public final class EntryDeleteListener implements DialogInterface.OnClickListener {
    public final ListFragment fragment;
    public final int position;
    public final int mode; // 0 = BarcodeListFragment, otherwise HistoryFragment

    public EntryDeleteListener(ListFragment fragment, int position, int mode) {
        this.fragment = fragment;
        this.position = position;
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The fragment is cast according to mode, so a mismatched mode and fragment throws
        // ClassCastException.
        switch (mode) {
            case 0: {
                BarcodeListFragment f = (BarcodeListFragment) fragment;
                if (f.activity != null) {
                    try {
                        JSONArray jsArr = new JSONArray(f.barcodesJson);
                        JSONArray newArr = new JSONArray();
                        for (int i = 0; i < jsArr.length(); i++) {
                            // Copying every other element removes just one entry. With three
                            // entries and position 1, only elements 0 and 2 are kept, and the
                            // later ones shift down one index.
                            if (i != position)
                                newArr.put(jsArr.getJSONObject(i));
                        }
                        f.barcodesJson = newArr.toString();
                        SharedPreferences pref = f.activity.getSharedPreferences("ValteTix_barcodes", Activity.MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString("extra_barcodes_data", f.barcodesJson);
                        editor.commit(); // persist barcode list after each delete
                    } catch (Exception e) {
                        // Ignore
                    }
                }
                // Runs even if saving failed or was skipped, so the list is rebuilt from whatever
                // barcodesJson now holds.
                f.refreshList();
                break;
            }
            default: {
                HistoryFragment f = (HistoryFragment) fragment;
                if (f.activity != null) {
                    try {
                        JSONArray jsArr = new JSONArray(f.historyJson);
                        JSONArray newArr = new JSONArray();
                        for (int i = 0; i < jsArr.length(); i++) {
                            if (i != position)
                                newArr.put(jsArr.getJSONObject(i));
                        }
                        f.historyJson = newArr.toString();
                        SharedPreferences pref = f.activity.getSharedPreferences("ValteTix_history", Activity.MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString("extra_history_data", f.historyJson);
                        editor.commit(); // persist history list after each delete
                    } catch (Exception e) {
                        // Ignore
                    }
                }
                // Called on every path, including failed or skipped saves.
                f.loadHistory();
                break;
            }
        }
    }
}
