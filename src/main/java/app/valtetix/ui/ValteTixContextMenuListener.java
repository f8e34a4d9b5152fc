/*
 * Builds one of two context menus for the main screen. Mode 0 gives three fixed actions with IDs
 * 101, 103 and 104. Any other mode lists activity.formatNames, numbered from 1 in array order, so
 * a chosen item ID minus 1 is its index in formatNames.
 */
package app.valtetix.ui;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;

import com.gallalio.android.valtetix.ValteTixActivity;
import com.gallalio.android.valtetix.R;

public final class ValteTixContextMenuListener implements View.OnCreateContextMenuListener {
    public final ValteTixActivity activity;
    public final int mode;

    public ValteTixContextMenuListener(ValteTixActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo info) {
        switch (mode) {
            case 0: {
                // Barcode type menu; item 103 is only enabled when the clipboard has text
                menu.setHeaderTitle(R.string.dialog_select_bar_type);
                menu.add(Menu.NONE, 101, Menu.NONE, R.string.bar_1d);
                menu.add(Menu.NONE, 103, Menu.NONE, R.string.msg_copy_barcode_text);
                menu.add(Menu.NONE, 104, Menu.NONE, R.string.bar_adv);
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // Checked each time the menu opens, so the copy item follows the clipboard's
                // current contents.
                menu.findItem(103).setEnabled(clipboard.hasText());
                break;
            }
            default: { // format selection menu
                menu.setHeaderTitle(R.string.dialog_select_barcode_format);
                for (int i = 0; i < activity.formatNames.length; i++) {
                    // With three format names, the items get IDs 1, 2 and 3.
                    menu.add(Menu.NONE, i + 1, Menu.NONE, activity.formatNames[i]);
                }
                break;
            }
        }
    }
}
