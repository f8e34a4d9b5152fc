/*
 * Handles the confirm button of a text-entry dialog by creating a shortcut with the typed text. If
 * the field is empty, the default text given at construction is used instead.
 */
package app.valtetix.ui;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import com.gallalio.android.valtetix.ImageBarcodeActivity;

public final class ImageTextDialogListener implements DialogInterface.OnClickListener {
    public final EditText input;
    public final String defaultText;
    public final ImageBarcodeActivity activity;

    public ImageTextDialogListener(ImageBarcodeActivity imageBarcodeActivity, EditText editText, String str) {
        this.activity = imageBarcodeActivity;
        this.input = editText;
        this.defaultText = str;
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
        String text = this.input.getText().toString();
        // TextUtils.isEmpty covers both null and a zero-length string.
        if (TextUtils.isEmpty(text)) {
            text = this.defaultText;
        }
        this.activity.createShortcut(text);
    }
}
