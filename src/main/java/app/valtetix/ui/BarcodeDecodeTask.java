package app.valtetix.ui;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.widget.Toast;

import com.gallalio.android.valtetix.BarDecodeActivity;
import com.gallalio.android.valtetix.R;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.InvertedLuminanceSource;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.common.HybridBinarizer;

import decode.FormatSets;
import text.TextFormatter;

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
    public final MultiFormatReader reader;
    public final ProgressDialog progressDialog;

    public BarcodeDecodeTask(BarDecodeActivity act) {
        // Decoding is limited to the formats in the three groups, passed to the reader as the
        // POSSIBLE_FORMATS hint.
        EnumSet<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
        formats.addAll(FormatSets.oneDFormats);
        formats.addAll(FormatSets.qrFormats);
        formats.addAll(FormatSets.matrixFormats);

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);

        this.reader = new MultiFormatReader();
        reader.setHints(hints);
        this.activityRef = new WeakReference<>(act);
        // The dialog is shown at construction, so the task has to be created on the UI thread.
        // onPostExecute always dismisses it.
        this.progressDialog = ProgressDialog.show(act, act.getString(R.string.dialog_please_wait), act.getString(R.string.dialog_decoding_barcode), true);
    }

    /**
     * Try to decode the image with all supported formats.
     * Stores the result in activity.rawResult if successful.
     */
    public final boolean tryDecode(LuminanceSource source) {
        BarDecodeActivity act = activityRef.get();
        if (act == null) return false;

        BinaryBitmap bb = new BinaryBitmap(new HybridBinarizer(source));
        try {
            // The reader tries each of its readers with the hints set above; the first result
            // wins and is stored on the activity for onPostExecute.
            Result result = reader.decodeWithState(bb);
            act.rawResult = result;
            return true;
        } catch (NotFoundException e) {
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

        LuminanceSource source = new RGBLuminanceSource(w, h, pixels);
        reader.reset();

        // Order of attempts: plain source, then its inverted copy, then both again on a copy rotated
        // by 90°.
        if (!tryDecode(source)) {
            if (!tryDecode(new InvertedLuminanceSource(source))) {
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

                    source = new RGBLuminanceSource(w, h, pixels);
                    if (!tryDecode(source)) {
                        if (!tryDecode(new InvertedLuminanceSource(source))) {
                            return act.getString(R.string.msg_barcode_no_data);
                        }
                    }
                } catch (Exception e) {
                    return act.getString(R.string.msg_barcode_no_data);
                }
            }
        }
        // null signals success; the decoded data is already in act.rawResult.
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
            Result res = act.rawResult;
            act.result = res.getText();
            ParsedResult r = ResultParser.parseResult(res);
            act.content = r.getDisplayResult();
            act.type = TextFormatter.getTypeName(r.getType());
            act.format = act.rawResult.getBarcodeFormat().toString();
            // The level changes only when the result carries one; otherwise the previous value
            // stays.
            Map<ResultMetadataType, Object> metadata = act.rawResult.getResultMetadata();
            if (metadata != null && metadata.containsKey(ResultMetadataType.ERROR_CORRECTION_LEVEL))
                act.level = String.valueOf(metadata.get(ResultMetadataType.ERROR_CORRECTION_LEVEL));
            act.showResult();
        }
    }
}
