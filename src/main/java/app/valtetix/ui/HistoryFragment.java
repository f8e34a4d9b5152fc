/*
 * Lists saved scan history from shared preferences, lets the user delete entries through a
 * long-press menu, and runs a network link that can be toggled from a switch in the layout. The
 * history activity is cached on attach and cleared on detach, and every callback checks it for
 * null first. onActivityCreated builds the adapter over the shared items list, reads the stored
 * JSON and calls loadHistory. loadHistory refills that same list and notifies the adapter.
 * Detaching also stops any running link.
 */
package app.valtetix.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Switch;

import androidx.appcompat.widget.SearchView;

import com.gallalio.android.valtetix.HistoryListActivity;
import com.gallalio.android.valtetix.PcLink;
import com.gallalio.android.valtetix.R;

import adapter.MapListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class HistoryFragment extends ListFragment {
    /**
     * Non-null only between onAttach and onDetach; the history switch listener and the delete
     * listener reach the activity through this field.
     */
    public HistoryListActivity activity;
    /**
     * The adapter is built on this one list instance, so loadHistory must clear and refill it in
     * place rather than replace it.
     */
    public final ArrayList<HashMap<String, String>> items = new ArrayList<>();
    /**
     * Created by the history switch listener when the switch is turned on, and stopped and cleared
     * when it is turned off or the fragment detaches.
     */
    public PcLink pcLink;
    public MapListAdapter adapter;
    /**
     * Raw JSON array text read from the history preferences. Each element is an object with
     * extra_content, extra_type, extra_result, extra_format and extra_level fields.
     */
    public String historyJson;

    public final void loadHistory() {
        if (activity != null) {
            this.items.clear();
            try {
                // With no saved history the stored text is empty, the JSON parser throws, and the
                // catch below leaves the list cleared and the adapter un-notified. A bad element
                // also stops the loop and leaves only the rows read before it.
                JSONArray jSONArray = new JSONArray(this.historyJson);
                for (int i = 0; i < jSONArray.length(); i++) {
                    JSONObject jSONObject = jSONArray.getJSONObject(i);
                    HashMap<String, String> hashMap = new HashMap<>();
                    // optString falls back to an empty string, so an element that lacks a field
                    // still produces a row.
                    hashMap.put("content", jSONObject.optString("extra_content", ""));
                    hashMap.put("info", jSONObject.optString("extra_type", ""));
                    hashMap.put("result", jSONObject.optString("extra_result", ""));
                    hashMap.put("format", jSONObject.optString("extra_format", ""));
                    hashMap.put("level", jSONObject.optString("extra_level", ""));
                    this.items.add(hashMap);
                }
                // Only reached after every element has been parsed.
                this.adapter.notifyDataSetChanged();
            } catch (Exception e) {
            }
        }
    }

    public final void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        if (activity != null) {
            // Rows show the content as the first line and the type as the second.
            this.adapter = new MapListAdapter(this.activity, this.items, new String[]{"content", "info"}, new int[]{android.R.id.text1, android.R.id.text2});
            setListAdapter(this.adapter);
            getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            // Code 4 tells the shared list listener that taps come from the history list.
            getListView().setOnItemClickListener(new ListItemClickListener(4, this));
            registerForContextMenu(getListView());
            // The history text is read here, before the first loadHistory, because loadHistory
            // only parses whatever historyJson already holds.
            this.historyJson = this.activity.getSharedPreferences("ValteTix_history", Context.MODE_PRIVATE).getString("extra_history_data", "");
            loadHistory();
        }
    }

    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (HistoryListActivity) activity;
    }

    public final boolean onContextItemSelected(MenuItem menuItem) {
        if (this.activity == null) {
            return false;
        }
        if (menuItem.getMenuInfo() instanceof AdapterView.AdapterContextMenuInfo) {
            // Position indexes into items, because the adapter shows that list in order.
            int position = ((AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo()).position;
            switch (menuItem.getItemId()) {
                case R.id.delete:
                    // Deletion only happens in the listener when the user confirms; choosing "no"
                    // just closes the dialog.
                    new AlertDialog.Builder(this.activity).setTitle(R.string.delete_record).setMessage(R.string.confirm_delete).setPositiveButton(android.R.string.yes, new EntryDeleteListener(this, position, 1)).setNegativeButton(android.R.string.no, null).create().show();
                    return true;
                default:
                    break;
            }
        }
        return super.onContextItemSelected(menuItem);
    }

    public final void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        if (this.activity == null) {
            return;
        }
        // no context menu while the search view is expanded
        SearchView searchView = this.activity.searchView;
        // A non-iconified search view means search is open, so no menu is shown.
        if (searchView != null && !searchView.isIconified()) {
            return;
        }
        if (contextMenuInfo instanceof AdapterView.AdapterContextMenuInfo) {
            int position = ((AdapterView.AdapterContextMenuInfo) contextMenuInfo).position;
            MenuInflater menuInflater = this.activity.getMenuInflater();
            // The menu header is the entry's type text, taken from the "info" key.
            contextMenu.setHeaderTitle(this.items.get(position).get("info"));
            menuInflater.inflate(R.menu.history_list_context, contextMenu);
        }
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
    }

    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.history, viewGroup, false);
        ((Switch) view.findViewById(R.id.switch_brightness)).setOnCheckedChangeListener(new HistorySwitchListener(this));
        return view;
    }

    public final void onDetach() {
        super.onDetach();
        this.activity = null;
        // Stops the link so it does not outlive the fragment.
        if (this.pcLink != null) {
            this.pcLink.stop();
            this.pcLink = null;
        }
    }
}
