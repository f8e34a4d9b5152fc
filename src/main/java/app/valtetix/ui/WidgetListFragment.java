/*
 * Lists saved barcodes so one can be picked for a home-screen widget. It requires a widget id in
 * the launching intent, and without one it closes the activity. The list is read from the barcode
 * preferences; if nothing is stored, three sample barcodes are built in memory. Each entry is
 * turned into display text with ZXing's result parser before it is added to the list that the
 * adapter shows. Taps on rows and on the manual button go to the shared list listener.
 */
package app.valtetix.ui;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;


import com.gallalio.android.valtetix.R;
import com.gallalio.android.valtetix.WidgetActivity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class WidgetListFragment extends ListFragment {
    public WidgetActivity activity;
    public final ArrayList<HashMap<String, String>> items = new ArrayList<>();
    /**
     * 0 means no widget id was supplied; a real id is needed before anything is listed.
     */
    public int appWidgetId = 0;
    public SimpleAdapter adapter;
    public String barcodesJson;

    public final void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Assumes the fragment is attached, since activity is dereferenced here without a null
        // check.
        Bundle extras = this.activity.getIntent().getExtras();
        if (extras != null) {
            this.appWidgetId = extras.getInt("appWidgetId", 0);
        }
        if (this.appWidgetId == 0) {
            // The finish happens before the adapter is set, so the list never shows.
            this.activity.finish();
            return;
        }
        this.adapter = new SimpleAdapter(this.activity, this.items, android.R.layout.simple_list_item_2, new String[]{"content", "format"}, new int[]{android.R.id.text1, android.R.id.text2});
        setListAdapter(this.adapter);
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // Code 5 marks taps as coming from the widget list; the same listener also handles the
        // manual button in onCreateView.
        getListView().setOnItemClickListener(new ListItemClickListener(5, this));
        registerForContextMenu(getListView());
        // The default is null rather than an empty string, so the samples below are used only when
        // the key is missing. The samples are not written back here.
        this.barcodesJson = this.activity.getSharedPreferences("ValteTix_barcodes", Context.MODE_PRIVATE).getString("extra_barcodes_data", null);
        // sample entries when nothing has been saved yet
        if (this.barcodesJson == null) {
            JSONArray jSONArray = new JSONArray();
            try {
                JSONObject jSONObject = new JSONObject();
                jSONObject.put("content", "geo:12.345678,98.76543");
                jSONObject.put("format", "QR_CODE");
                jSONObject.put("format_name", "QR Code");
                jSONArray.put(jSONObject);
                jSONObject = new JSONObject();
                jSONObject.put("content", "http://www.sample.example/");
                jSONObject.put("format", "QR_CODE");
                jSONObject.put("format_name", "QR Code");
                jSONArray.put(jSONObject);
                jSONObject = new JSONObject();
                jSONObject.put("content", "0123456789");
                jSONObject.put("format", "CODE_39");
                jSONObject.put("format_name", "Code 39");
                jSONArray.put(jSONObject);
                this.barcodesJson = jSONArray.toString();
            } catch (Exception e) {
                // On failure the text becomes empty, which the parser below rejects, so the list
                // ends up empty.
                this.barcodesJson = "";
            }
        }
        this.items.clear();
        try {
            JSONArray jSONArray = new JSONArray(this.barcodesJson);
            // Walks the array backwards, so the last stored barcode appears first.
            for (int i = jSONArray.length() - 1; i >= 0; i--) {
                JSONObject jSONObject = jSONArray.getJSONObject(i);
                HashMap<String, String> hashMap = new HashMap<>();
                // The raw content is wrapped in a ZXing Result with no bytes, points or format,
                // and the parser's display form is shown. For example, a geo: URI is shown in a
                // readable form rather than as raw text.
                hashMap.put("content", ResultParser.parseResult(new Result(jSONObject.getString("content"), null, null, null)).getDisplayResult());
                // getString throws if a key is missing, which stops the loop and skips the notify
                // below, leaving only the rows added so far.
                hashMap.put("format", jSONObject.getString("format_name"));
                this.items.add(hashMap);
            }
            this.adapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (WidgetActivity) activity;
    }

    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.widget_list, viewGroup, false);
        // The manual button shares the list's listener and its code 5.
        view.findViewById(R.id.button_manual).setOnClickListener(new ListItemClickListener(5, this));
        return view;
    }

    public final void onDetach() {
        super.onDetach();
        this.activity = null;
    }
}
