/*
 * Clears the stored history and makes the history fragment reload it.
 */
package dialogs;

import android.content.Context;
import android.content.DialogInterface;

import com.gallalio.android.valtetix.HistoryListActivity;

import app.valtetix.ui.HistoryFragment;

import org.json.JSONArray;

/**
 * Mode 3: the confirmed "delete all" of the history screen empties the stored history.
 */
public final class DialogButtonHandler implements DialogInterface.OnClickListener {
    public final int mode;
    public final HistoryListActivity activity;

    public DialogButtonHandler(int mode, HistoryListActivity activity) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        HistoryFragment f = activity.historyFragment;
        // Without a fragment that is attached to an activity, nothing is cleared, not even the
        // stored value.
        if (f != null && f.activity != null) {
            // An empty JSON array, "[]", which is also the default that PcLink reads for this key.
            f.historyJson = new JSONArray().toString();
            activity.getSharedPreferences("ValteTix_history", Context.MODE_PRIVATE).edit()
                    .putString("extra_history_data", f.historyJson).commit();
            // The empty value was committed synchronously just above, before this reload.
            f.loadHistory();
        }
    }
}
