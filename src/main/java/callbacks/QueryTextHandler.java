/*
 * Filters the current list as the search text changes. The activity is cast by mode, so mode 28
 * needs a BarcodeListActivity and any other mode a HistoryListActivity.
 */
package callbacks;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import com.gallalio.android.valtetix.BarcodeListActivity;
import com.gallalio.android.valtetix.HistoryListActivity;

import adapter.MapListAdapter;

/**
 * Search in the list screens: mode 28 filters the saved barcodes, any other mode the history,
 * as the text is typed.
 */
public final class QueryTextHandler implements SearchView.OnQueryTextListener {
    public final int mode;
    public final AppCompatActivity activity;

    public QueryTextHandler(int mode, AppCompatActivity activity) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        // False leaves the submit to the SearchView's default handling, since filtering already
        // follows each change.
        return false;
    }

    @Override
    public final boolean onQueryTextChange(String newText) {
        MapListAdapter adapter = mode == 28 ? ((BarcodeListActivity) activity).listFragment.adapter
                : ((HistoryListActivity) activity).historyFragment.adapter;
        // The adapter can still be null before the list has loaded; the text is then dropped.
        if (adapter != null)
            adapter.filter(newText);
        // True marks the change as handled.
        return true;
    }
}
