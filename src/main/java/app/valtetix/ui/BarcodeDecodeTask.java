package app.valtetix.ui;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.widget.Toast;

import com.gallalio.android.valtetix.BarDecodeActivity;
import com.gallalio.android.valtetix.R;

import decoder.FormatGroups;
import v3.a_2;
import v3.c_2;
import v3.f_2;
import v3.g_2;
import v3.h_2;
import v3.i_2;
import v3.j_2;
import v3.k_2;
import v3.l_2;
import v3.m_2;
import v3.n_2;

import java.lang.ref.WeakReference;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * AsyncTask that runs barcode decoding in the background and shows the results screen when done.
 * If the plain and inverted decode attempts fail, it tries again with a rotated 90° copy of the image (handles sideways barcodes).
 */
public final class BarcodeDecodeTask extends AsyncTask<Void, Void, String> {
    /**
     * A weak reference keeps a pending task from holding a finished activity. Every step re-reads
     * it and stops if it is gone.
     */
    public final WeakReference<BarDecodeActivity> activityRef;
    public final h_2 reader;
    public final ProgressDialog progressDialog;

    public BarcodeDecodeTask(BarDecodeActivity act) {
        // Decoding is limited to the formats in the three groups, passed to the reader as the
        // POSSIBLE_FORMATS hint.
        EnumSet<a_2> formats = EnumSet.noneOf(a_2.class);
        formats.addAll(FormatGroups.group1);
        formats.addAll(FormatGroups.group2);
        formats.addAll(FormatGroups.group3);

        Map<c_2, Object> hints = new EnumMap<>(c_2.class);
        hints.put(c_2.POSSIBLE_FORMATS, formats);

        this.reader = new h_2();
        reader.c(hints);
        this.activityRef = new WeakReference<>(act);
        // The dialog is shown at construction, so the task has to be created on the UI thread.
        // onPostExecute always dismisses it.
        this.progressDialog = ProgressDialog.show(act, act.getString(R.string.dialog_please_wait), act.getString(R.string.dialog_decoding_barcode), true);
    }

    /**
     * Try to decode the image with all supported formats.
     * Stores the result in activity.encoder if successful.
     */
    public final boolean tryDecode(g_2 source) {
        BarDecodeActivity act = activityRef.get();
        if (act == null) return false;

        i3.e_2 bb = new i3.e_2(new b4.f_2(source));
        try {
            k_2[] readers = reader.b;
            // When the reader array is unset, it is rebuilt by calling c with null hints before
            // use.
            if (readers == null) {
                reader.c(null);
                readers = reader.b;
            }
            if (readers != null) {
                int rlen = readers.length;
                for (int ri = 0; ri < rlen; ri++) {
                    k_2 r = readers[ri];
                    try {
                        // The first reader that does not throw l_2 wins, and its result is stored
                        // on the activity for onPostExecute.
                        m_2 result = r.a(bb, reader.a);
                        act.encoder = result;
                        return true;
                    } catch (l_2 ee) {
                        // Try next reader
                    }
                }
            }
            // Reaching here means no reader matched. The throw is caught just below, so the method
            // returns false.
            throw i_2.k;
        } catch (i_2 e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public final String doInBackground(Void... params) {
        BarDecodeActivity act = activityRef.get();
        if (act == null) return null;

        // Requires act.bitmap to be set before the task runs.
        int w = act.bitmap.getWidth();
        int h = act.bitmap.getHeight();
        // The array is reused for the rotated image: a 90° turn swaps width and height but keeps
        // the count, e.g. 400x300 and 300x400 both hold 120000 pixels.
        int[] pixels = new int[w * h];
        act.bitmap.getPixels(pixels, 0, w, 0, 0, w, h);

        j_2 source = new j_2(w, h, pixels);
        reader.b();

        // Order of attempts: plain source, then the f_2 wrapper, then both again on a copy rotated
        // by 90°.
        if (!tryDecode(source)) {
            if (!tryDecode(new f_2(source))) {
                // Last resort: try rotating 90° and decoding again
                try {
                    Bitmap rotated = act.bitmap;
                    int src_w = rotated.getWidth();
                    int src_h = rotated.getHeight();
                    Matrix matrix = new Matrix();
                    matrix.preRotate(90);
                    rotated = Bitmap.createBitmap(rotated, 0, 0, src_w, src_h, matrix, true);
                    w = rotated.getWidth();
                    h = rotated.getHeight();
                    rotated.getPixels(pixels, 0, w, 0, 0, w, h);
                    // Only the pixel array is needed afterwards, so the rotated copy is recycled
                    // at once.
                    rotated.recycle();

                    source = new j_2(w, h, pixels);
                    if (!tryDecode(source)) {
                        if (!tryDecode(new f_2(source))) {
                            return act.getString(R.string.msg_barcode_no_data);
                        }
                    }
                } catch (Exception e) {
                    return act.getString(R.string.msg_barcode_no_data);
                }
            }
        }
        // null signals success; the decoded data is already in act.encoder.
        return null; // Success
    }

    @Override
    public final void onPostExecute(String text) {
        // Dismissed before the activity check, so the dialog closes even if the activity is gone.
        progressDialog.dismiss();
        BarDecodeActivity act = activityRef.get();
        if (act == null) return;

        // Non-null text is the failure message produced in doInBackground.
        if (text != null) {
            Toast.makeText(act, text, Toast.LENGTH_LONG).show();
        } else {
            m_2 res = act.encoder;
            act.result = res.a;
            a4.m_2 r = a4.n_2.g(res);
            act.content = r.a();
            act.type = u0.a_2.u(r.b);
            act.format = act.encoder.d.toString();
            // The level changes only when the result carries one; otherwise the previous value
            // stays.
            if (act.encoder.e != null && act.encoder.e.containsKey(n_2.ERROR_CORRECTION_LEVEL))
                act.level = (String) act.encoder.e.get(n_2.ERROR_CORRECTION_LEVEL);
            act.showResult();
        }
    }
}
