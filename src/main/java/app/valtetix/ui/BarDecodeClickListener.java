/*
 * Serves the decode screen's buttons by reading the decoded state that BarDecodeActivity holds in
 * bitmap, content, format, level, type and result. In the dialog mode the image comes from the
 * byte array in the launching intent's extras when there is one. Otherwise the barcode is drawn
 * again from the stored content, format and level. The dialog's dismiss listener recycles
 * whichever bitmap was shown. In the other mode the result type chooses between a view intent, a
 * Google Books search and closing the activity.
 */
package app.valtetix.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.gallalio.android.valtetix.BarDecodeActivity;
import com.gallalio.android.valtetix.ImageBarcodeActivity;
import com.gallalio.android.valtetix.R;

/**
 * Click listener used by the barcode decode screen.
 * Mode 0 = show the barcode image in a dialog, any other mode = open the decoded result (geo, URI or ISBN).
 */
public final class BarDecodeClickListener implements View.OnClickListener {
    /**
     * Read on every click rather than copied, so the dialog and the result actions always use the
     * activity's current decode fields.
     */
    public final BarDecodeActivity activity;
    /**
     * 0 selects the image dialog; every other value runs the result-opening branch.
     */
    public final int mode;

    public BarDecodeClickListener(BarDecodeActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                // Show the barcode image in a dialog
                if (activity.bitmap != null) {
                    Bitmap bm = null;
                    Bundle extras = activity.getIntent().getExtras();
                    // Bitmap bytes passed in the intent under extra_bitmap take priority over
                    // drawing the barcode again.
                    if (extras != null && extras.containsKey("extra_bitmap")) {
                        byte[] bitmapArray = extras.getByteArray("extra_bitmap");
                        if (bitmapArray != null && bitmapArray.length > 0) {
                            bm = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
                        }
                    }
                    // Falls back to redrawing when the extras are absent, empty or can't be
                    // decoded.
                    if (bm == null) {
                        int maxDim = 300;
                        // Keeps the decoded image's aspect ratio at a fixed width of 300. For a
                        // 600x400 bitmap, 300*400/600 gives 200. Multiplying before dividing keeps
                        // the integer result from rounding to 0 for images wider than they are
                        // tall.
                        int imgH = maxDim * activity.bitmap.getHeight() / activity.bitmap.getWidth();
                        bm = ImageBarcodeActivity.createBarcodeBitmap(activity.content, activity.format, activity.level, maxDim, imgH, Color.BLACK, Color.TRANSPARENT);
                    }
                    // If neither the extras nor the redraw produced a bitmap, no dialog appears.
                    if (bm != null) {
                        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_bar_view, null);
                        ((ImageView) view.findViewById(R.id.bar_image)).setImageBitmap(bm);
                        // The dismiss listener recycles bm, so the bitmap must not be reused after
                        // the dialog closes.
                        new AlertDialog.Builder(activity)
                                .setTitle(activity.format)
                                .setPositiveButton(android.R.string.ok, null)
                                .setOnDismissListener(new BitmapRecycleListener(bm))
                                .setView(view)
                                .create()
                                .show();
                    }
                }
                break;
            default:
                // Open the decoded result: geo, URI or ISBN search
                if (activity.type.equalsIgnoreCase("GEO")) {
                    try {
                        Uri uri = Uri.parse(activity.result);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        // GEO and URI results both pass the raw decoded text as the view URI. If
                        // no app handles it, startActivity throws and the error toast is shown.
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(activity, R.string.error_occurred, Toast.LENGTH_SHORT).show();
                    }
                } else if (activity.type.equalsIgnoreCase("URI")) {
                    try {
                        Uri uri = Uri.parse(activity.result);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(activity, R.string.error_occurred, Toast.LENGTH_SHORT).show();
                    }
                } else if (activity.type.equalsIgnoreCase("ISBN")) {
                    try {
                        // The decoded ISBN is appended directly to the search URL, so a result of
                        // 9781234567897 opens vid=ISBN9781234567897. Failures here show no toast.
                        Uri uri = Uri.parse("https://books.google.com/books?vid=ISBN" + activity.result);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        // Ignore
                    }
                } else {
                    // Any type other than GEO, URI or ISBN just closes the decode screen.
                    activity.finish();
                }
                break;
        }
    }
}
