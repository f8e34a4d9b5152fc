/*
 * Renames one saved barcode when the rename dialog's OK button is pressed. It parses the
 * fragment's barcodesJson, replaces format_name in the entry at the list position, stores the new
 * string on the fragment and commits it to preferences. It then calls refreshList so the list
 * matches the saved data.
 */
package app.valtetix.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BarcodeRenameListener implements DialogInterface.OnClickListener {
    public final BarcodeListFragment fragment;
    public final int position;
    public final EditText input;

    public BarcodeRenameListener(BarcodeListFragment fragment, int position, EditText input) {
        this.fragment = fragment;
        this.position = position;
        this.input = input;
    }

    /** Save the edited barcode display name to the JSON array */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int index = position;
        String name = input.getText().toString();
        BarcodeListFragment f = fragment;
        // Empty input and a detached fragment both leave the saved data untouched.
        if (name.length() != 0 && f.activity != null) {
            try {
                JSONArray jsArr = new JSONArray(f.barcodesJson);
                // A position outside the array throws JSONException. That is swallowed, so nothing
                // is saved.
                JSONObject jsObj = jsArr.getJSONObject(index);
                jsObj.put("format_name", name);
                jsArr.put(index, jsObj);
                f.barcodesJson = jsArr.toString();
                SharedPreferences pref = f.activity.getSharedPreferences("ValteTix_barcodes", Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("extra_barcodes_data", f.barcodesJson);
                // commit writes synchronously, so the preferences hold the new name before the
                // list is rebuilt.
                editor.commit();
                f.refreshList();
            } catch (Exception e) {
                // Ignore
            }
        }
    }
}
