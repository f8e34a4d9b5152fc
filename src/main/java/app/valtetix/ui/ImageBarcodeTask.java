/*
 * Builds the barcode bitmap for the image barcode activity off the UI thread, shows a progress
 * dialog while it runs, and puts the result into the activity's image view. Every input is read
 * from, and every bitmap is stored in, fields of the activity. Linear formats may get a text
 * caption, while other formats can get an outline drawn from the activity's image URI. On error it
 * shows a toast and closes the activity. In both cases it clears the activity's barcodeTask field
 * so another run can start.
 */
package app.valtetix.ui;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.Toast;

import com.gallalio.android.valtetix.ImageBarcodeActivity;
import com.gallalio.android.valtetix.R;

import java.lang.ref.WeakReference;

public final class ImageBarcodeTask extends AsyncTask<Void, Void, String> {
    /**
     * A weak reference, so a pending task does not keep a finished activity in memory; each step
     * re-reads it and skips its work if the activity is gone.
     */
    public final WeakReference<ImageBarcodeActivity> activityRef;
    public final ProgressDialog progressDialog;

    public ImageBarcodeTask(ImageBarcodeActivity imageBarcodeActivity) {
        this.activityRef = new WeakReference<>(imageBarcodeActivity);
        // Runs in the constructor, on the calling thread. The dialog cannot be cancelled (the
        // final true sets indeterminate) and is dismissed in onPostExecute.
        this.progressDialog = ProgressDialog.show(imageBarcodeActivity, imageBarcodeActivity.getString(R.string.loading_), imageBarcodeActivity.getString(R.string.generating_), true);
        // Clears the old image before its bitmap is recycled in the background step.
        imageBarcodeActivity.imageView.setImageBitmap(null);
    }

    // returns null on success, otherwise the error message to show
    protected final String doInBackground(Void... voidArr) {
        ImageBarcodeActivity imageBarcodeActivity = this.activityRef.get();
        String message = "";
        if (imageBarcodeActivity != null) {
            int errorRes;
            try {
                Bitmap bitmap = imageBarcodeActivity.barcodeBitmap;
                // Frees the previous bitmap before a new one is made; a bitmap that is already
                // recycled is skipped, because recycling it again would fail.
                if (bitmap != null && !bitmap.isRecycled()) {
                    imageBarcodeActivity.barcodeBitmap.recycle();
                }
                imageBarcodeActivity.barcodeBitmap = null;
                imageBarcodeActivity.barcodeBitmap = ImageBarcodeActivity.createBarcodeBitmap(imageBarcodeActivity.content, imageBarcodeActivity.format, imageBarcodeActivity.errorLevel, imageBarcodeActivity.size, imageBarcodeActivity.barcodeSize,
                        imageBarcodeActivity.foregroundColor, imageBarcodeActivity.backgroundColor);
                if (imageBarcodeActivity.barcodeBitmap != null) {
                    Bitmap result;
                    // The format string is parsed and sorted into linear or two-dimensional, and
                    // each kind gets a different finishing step.
                    if (ImageBarcodeActivity.isLinearFormat(ImageBarcodeActivity.parseFormat(imageBarcodeActivity.format))) {
                        // Without a caption, the plain bitmap stored above is the result.
                        if (!imageBarcodeActivity.addText) {
                            return null;
                        }
                        Bitmap source = imageBarcodeActivity.barcodeBitmap;
                        String customText = imageBarcodeActivity.customText;
                        String caption;
                        // A non-empty custom text takes precedence; otherwise the encoded content
                        // itself becomes the caption.
                        if (customText != null && !customText.equals("")) {
                            caption = imageBarcodeActivity.customText;
                        } else {
                            caption = imageBarcodeActivity.content;
                        }
                        result = ImageBarcodeActivity.appendCaption(source, caption, imageBarcodeActivity.foregroundColor, imageBarcodeActivity.backgroundColor);
                    } else {
                        // With no image URI, the plain barcode bitmap stays as the result.
                        if (imageBarcodeActivity.imageUri == null) {
                            return null;
                        }
                        Bitmap source = imageBarcodeActivity.barcodeBitmap;
                        // Keeps a mutable copy of the plain barcode in loadedBitmap before
                        // drawOutline produces the image that replaces barcodeBitmap.
                        imageBarcodeActivity.loadedBitmap = source.copy(source.getConfig(), true);
                        result = imageBarcodeActivity.drawOutline(imageBarcodeActivity.barcodeBitmap, imageBarcodeActivity.imageUri, imageBarcodeActivity.backgroundColor);
                    }
                    // Replaces the stored bitmap with the captioned or outlined version.
                    imageBarcodeActivity.barcodeBitmap = result;
                }
                return null;
            } catch (ArrayIndexOutOfBoundsException e) {
                errorRes = R.string.encode_index_error;
            } catch (StringIndexOutOfBoundsException e) {
                errorRes = R.string.encode_text_error;
            } catch (Exception e) {
                return e.getMessage() != null ? e.getMessage() : imageBarcodeActivity.getString(R.string.error_occurred);
            }
            message = imageBarcodeActivity.getString(errorRes);
        }
        // If the activity was gone, this returns an empty string rather than null, and
        // onPostExecute then finds no activity to update.
        return message;
    }

    protected final void onPostExecute(String str) {
        // Dismissal is wrapped in a try because the dialog's window may already be gone by the
        // time the task finishes.
        try { this.progressDialog.dismiss(); }
        catch (Exception e) { }

        ImageBarcodeActivity imageBarcodeActivity = this.activityRef.get();
        if (imageBarcodeActivity != null) {
            if (str == null) {
                imageBarcodeActivity.imageView.setImageBitmap(imageBarcodeActivity.barcodeBitmap);
            } else {
                Toast.makeText(imageBarcodeActivity, str, Toast.LENGTH_LONG).show();
                // Closes the activity after any error, so no partial image is left on screen.
                imageBarcodeActivity.finish();
            }
            // The options menu is rebuilt after both success and failure.
            imageBarcodeActivity.supportInvalidateOptionsMenu();
            // Clearing this field lets the activity start another task.
            imageBarcodeActivity.barcodeTask = null;
        }
    }
}
