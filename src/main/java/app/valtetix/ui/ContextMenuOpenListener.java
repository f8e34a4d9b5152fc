/*
 * Every mode value, including 0 and 1, ends in the same showContextMenu call, so the menu shown
 * depends on which creator is registered on the view.
 */
package app.valtetix.ui;

import android.view.View;

// Opens the context menu of the clicked view
public final class ContextMenuOpenListener implements View.OnClickListener {
	public final int mode;

	public ContextMenuOpenListener(int mode) {
		this.mode = mode;
	}

	@Override
	public final void onClick(View v) {
		switch (mode) {
			case 0: {
				v.showContextMenu();
				break;
			}
			case 1: {
				v.showContextMenu();
				break;
			}
			default: {
				v.showContextMenu();
				break;
			}
		}
	}
}
