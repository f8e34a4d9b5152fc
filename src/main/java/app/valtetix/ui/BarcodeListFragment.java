/*
 * Shows the saved barcodes, which are stored in private preferences as one JSON array string. Each
 * entry holds content, format, format_name and custom_text. Once attached, onActivityCreated
 * builds the adapter over items, loads the JSON, seeds three demo entries if nothing is saved, and
 * fills the list. Delete and rename dialogs hand this fragment to listeners that rewrite
 * barcodesJson, commit it back to preferences and call refreshList. Because refreshList adds
 * entries in array order, a list position is also the JSON index those listeners edit.
 */
package app.valtetix.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListFragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;


import com.gallalio.android.valtetix.BarcodeListActivity;
import com.gallalio.android.valtetix.R;

import adapter.MapListAdapter;
import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the list of saved barcodes.
 * Long-press for options like Delete and Edit Name.
 */
public final class BarcodeListFragment extends ListFragment {
    /**
     * Set in onAttach and cleared in onDetach. The menu callbacks and the listeners check it for
     * null before touching preferences.
     */
    public BarcodeListActivity activity;
    /**
     * One map per JSON entry, kept in array order. The adapter shows this list directly, so it
     * must change only through refreshList followed by a notify.
     */
    public final ArrayList<HashMap<String, String>> items = new ArrayList<>();
    public MapListAdapter adapter;
    /**
     * Null when the preferences hold no saved list; this triggers the demo seeding in
     * onActivityCreated.
     */
    public String barcodesJson;

    public BarcodeListFragment() {
        // No-op
    }

    /** Load the saved barcodes JSON string from SharedPreferences */
    public final void loadBarcodes() {
        SharedPreferences pref = activity.getSharedPreferences("ValteTix_barcodes", Activity.MODE_PRIVATE);
        // Returns null when the key has never been written.
        barcodesJson = pref.getString("extra_barcodes_data", null);
    }

    /** Rebuild the list items from the saved barcodes JSON */
    public final void refreshList() {
        // Cleared first so repeated refreshes don't append duplicate rows.
        items.clear();
        try {
            // If the JSON can't be parsed, the exception ends the method quietly and the list
            // stays empty. If one entry fails partway, rows already added stay in items but the
            // adapter isn't notified.
            JSONArray jsArr = new JSONArray(barcodesJson);
            for (int i = 0; i < jsArr.length(); ++i) {
                JSONObject jsObj = jsArr.getJSONObject(i);
                HashMap<String, String> map = new HashMap<>();
                // The display text is passed through the result parser, while raw keeps the stored content
                // exactly as saved.
                map.put("content", ResultParser.parseResult(new Result(jsObj.optString("content", ""), null, null, null)).getDisplayResult());
                // optString falls back to an empty string, so a missing key still produces a row.
                map.put("format", jsObj.optString("format", ""));
                map.put("raw", jsObj.optString("content", ""));
                map.put("format_name", jsObj.optString("format_name", ""));
                map.put("custom_text", jsObj.optString("custom_text", ""));
                items.add(map);
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            // Ignore
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Nothing is built until the fragment is attached to its activity.
        if (activity == null) return;

        // The parsed display text goes into the first line and the editable name into the second.
        adapter = new MapListAdapter(activity, items, new String[] { "content", "format_name" },
                new int[] {
                        android.R.id.text1, android.R.id.text2
                });
        setListAdapter(adapter);
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // Plain taps are handled by ListItemClickListener with mode 3. Long presses open the
        // context menu registered below.
        getListView().setOnItemClickListener(new ListItemClickListener(3, this));
        registerForContextMenu(getListView());

        loadBarcodes();
        // Load demo barcodes if no barcodes exist
        if (barcodesJson == null) {
            JSONArray jsArr = new JSONArray();
            try {
                JSONObject jsObj = new JSONObject();
                jsObj.put("content", "geo:12.345678,123.45678");
                jsObj.put("format", "QR_CODE");
                jsObj.put("format_name", "QR Code");
                jsArr.put(jsObj);
                jsObj = new JSONObject();
                jsObj.put("content", "http://www.demo-site.example/");
                jsObj.put("format", "QR_CODE");
                jsObj.put("format_name", "QR Code");
                jsArr.put(jsObj);
                jsObj = new JSONObject();
                jsObj.put("content", "0123456789");
                jsObj.put("format", "CODE_39");
                jsObj.put("format_name", "Code 39");
                jsArr.put(jsObj);
                barcodesJson = jsArr.toString();
            } catch (Exception e) {
                // An empty string makes refreshList fail to parse and leaves the list empty.
                barcodesJson = "";
            }
        }
        refreshList();
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity is not a BarcodeListActivity.
        this.activity = (BarcodeListActivity) activity;
    }

    @Override
    public final boolean onContextItemSelected(MenuItem item) {
        if (activity == null) return false;

        if (item.getMenuInfo() instanceof AdapterView.AdapterContextMenuInfo) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            // The list position doubles as the JSON array index used by both dialogs.
            final int selectedMenuPosition = info.position;

            if (item.getItemId() == R.id.barList_ContextPopup_Delete) {
                // Mode 0 sends EntryDeleteListener to its barcode branch, which edits this
                // fragment's barcodesJson.
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.dialog_info)
                        .setMessage(R.string.dialog_delete_barcode_info)
                        .setPositiveButton(android.R.string.yes, new EntryDeleteListener(this, selectedMenuPosition, 0))
                        .setNegativeButton(android.R.string.no, null)
                        .create()
                        .show();
                return true;
            } else if (item.getItemId() == R.id.barList_ContextPopup_Edit) {
                final EditText edit = new EditText(activity);
                // The hint shows the current name. An empty entry is ignored by the rename
                // listener, so the name stays unchanged.
                edit.setHint(items.get(selectedMenuPosition).get("format_name"));
                new AlertDialog.Builder(activity)
                        .setView(edit)
                        .setTitle(R.string.dialog_input_format_name)
                        .setPositiveButton(android.R.string.ok, new BarcodeRenameListener(this, selectedMenuPosition, edit))
                        .setNegativeButton(android.R.string.cancel, null)
                        .create()
                        .show();
                return true;
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v,
                                           ContextMenu.ContextMenuInfo menuInfo) {
        if (activity == null) return;
        // When a search view is present, the menu opens only while the search is closed.
        if (activity.searchView != null)
            if (!activity.searchView.isIconified())
                return;

        // The header uses the long-pressed row's name, looked up in items by position.
        if (menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
            int selMPos = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
            MenuInflater inflater = activity.getMenuInflater();
            menu.setHeaderTitle(items.get(selMPos).get("format_name"));
            inflater.inflate(R.menu.context_barlist, menu);
        }
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                    Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_barcode_list, container, false);
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // Cleared so late dialog clicks see a null activity and skip writing preferences.
        this.activity = null;
    }
}
