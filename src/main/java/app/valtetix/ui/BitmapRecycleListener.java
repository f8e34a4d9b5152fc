package app.valtetix.ui;

import android.content.DialogInterface;
import android.graphics.Bitmap;

/**
 * Clean up resources when the show-barcode dialog is dismissed.
 * Recycles the bitmap.
 */
public final class BitmapRecycleListener implements DialogInterface.OnDismissListener {
    public final Bitmap bitmap;

    /**
     * The listener owns this bitmap; after dismissal it is recycled and can no longer be drawn.
     */
    public BitmapRecycleListener(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        bitmap.recycle();
    }
}
