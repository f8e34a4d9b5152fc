/*
 * Fills the camera-type context menu with four choices, using item IDs 105 to 108. Selecting an
 * item is handled by whatever code receives these IDs. The header, external, auto-select and
 * disable labels come from valtetix's resources.
 */
package app.valtetix.ui;

import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;

import com.gallalio.android.UVCCamera.R;

public final class CameraContextMenuListener implements View.OnCreateContextMenuListener {
    public CameraContextMenuListener() {
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo info) {
        menu.setHeaderTitle(com.gallalio.android.valtetix.R.string.dialog_select_camera_type);
        // This label comes from the UVCCamera R class, while the other strings come from
        // valtetix's R.
        menu.add(Menu.NONE, 105, Menu.NONE, R.string.camera);
        menu.add(Menu.NONE, 106, Menu.NONE, com.gallalio.android.valtetix.R.string.external_camera);
        menu.add(Menu.NONE, 107, Menu.NONE, com.gallalio.android.valtetix.R.string.dialog_auto_select_camera);
        menu.add(Menu.NONE, 108, Menu.NONE, com.gallalio.android.valtetix.R.string.dialog_disable_camera);
    }
}
