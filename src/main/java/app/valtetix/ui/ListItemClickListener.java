/*
 * Handles taps in the list screens. The saved-barcode and history modes copy string values of the
 * tapped row's map into extras for the next screen. Any other mode treats the fragment as a
 * WidgetListFragment: it saves the tapped barcode's JSON for the widget, updates the widget and
 * finishes with the widget id.
 */
package app.valtetix.ui;

import android.app.Activity;
import android.app.ListFragment;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.gallalio.android.valtetix.BarDecodeActivity;
import com.gallalio.android.valtetix.BarcodeWidgetProvider;
import com.gallalio.android.valtetix.ImageBarcodeActivity;
import com.gallalio.android.valtetix.ValteTixActivity;

import java.util.Map;

import org.json.JSONArray;

/**
 * Taps in the list screens. Mode 3 opens a saved barcode, mode 4 a history entry, and mode 5 puts
 * the tapped barcode on the widget being configured; the button of mode 5 opens the maker, where
 * a barcode is made by hand.
 */
public final class ListItemClickListener implements AdapterView.OnItemClickListener, View.OnClickListener {
    public final int mode;
    public final ListFragment fragment;

    public ListItemClickListener(int mode, ListFragment fragment) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Activity act = fragment.getActivity();
        // A tap after the fragment has left its activity is ignored.
        if (act == null) return;
        switch (mode) {
            case 3: {
                // The row's map comes from the adapter, so a filtered list opens the right entry.
                Map<?, ?> item = (Map<?, ?>) parent.getItemAtPosition(position);
                Intent intent = new Intent(act, ImageBarcodeActivity.class);
                // Each value is cast to String, so a non-string value in the row throws
                // ClassCastException; a missing key passes null.
                intent.putExtra("Context", (String) item.get("raw"));
                intent.putExtra("Format", (String) item.get("format"));
                intent.putExtra("FormatName", (String) item.get("format_name"));
                String customText = (String) item.get("custom_text");
                // An empty custom text adds no extra at all.
                if (customText != null && !customText.isEmpty())
                    intent.putExtra("CustomText", customText);
                act.startActivity(intent);
                break;
            }
            case 4: {
                Map<?, ?> item = (Map<?, ?>) parent.getItemAtPosition(position);
                Intent intent = new Intent(act, BarDecodeActivity.class);
                // The history row's keys are passed under the extra_ names the decode screen
                // reads.
                intent.putExtra("extra_result", (String) item.get("result"));
                intent.putExtra("extra_content", (String) item.get("content"));
                intent.putExtra("extra_type", (String) item.get("info"));
                intent.putExtra("extra_format", (String) item.get("format"));
                intent.putExtra("extra_level", (String) item.get("level"));
                act.startActivity(intent);
                break;
            }
            default: {
                // Every mode other than 3 and 4 lands here, so the fragment must be a
                // WidgetListFragment.
                WidgetListFragment f = (WidgetListFragment) fragment;
                try {
                    // The list shows the saved barcodes newest first.
                    JSONArray jsArr = new JSONArray(f.barcodesJson);
                    // Example: with 5 saved barcodes, position 0 reads index 4, which is the last
                    // one stored.
                    String json = jsArr.getJSONObject(jsArr.length() - 1 - position).toString();
                    act.getSharedPreferences("com.gallalio.android.valtetix.Widget", Context.MODE_PRIVATE).edit()
                            .putString("pref_json_" + f.appWidgetId, json).commit();
                    BarcodeWidgetProvider.updateWidget(act, AppWidgetManager.getInstance(act), f.appWidgetId, json);
                    // RESULT_OK with the widget id ends widget configuration; any exception above
                    // skips it.
                    act.setResult(Activity.RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, f.appWidgetId));
                    act.finish();
                } catch (Exception e) {
                    // An unreadable list leaves the widget unconfigured.
                }
                break;
            }
        }
    }

    @Override
    public final void onClick(View v) {
        Activity act = fragment.getActivity();
        if (act != null)
            act.startActivity(new Intent(act, ValteTixActivity.class));
    }
}
