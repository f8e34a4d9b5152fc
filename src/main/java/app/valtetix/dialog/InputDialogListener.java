/*
 * Sends the typed name to createShortcut on OK. An empty field sends the hint instead, and a null
 * hint sends null. The mode is stored but not read here.
 */
package app.valtetix.dialog;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import com.gallalio.android.valtetix.ImageBarcodeActivity;

/**
 * OK of a name dialog of the barcode screen; mode 1 is the shortcut name, which falls back to the
 * hint (the format name) when nothing was typed.
 */
public final class InputDialogListener implements DialogInterface.OnClickListener {
    public final ImageBarcodeActivity activity;
    public final EditText input;
    public final int mode;

    public InputDialogListener(ImageBarcodeActivity activity, EditText input, int mode) {
        this.activity = activity;
        this.input = input;
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        CharSequence name = input.getText();
        if (TextUtils.isEmpty(name))
            name = input.getHint();
        activity.createShortcut(name == null ? null : name.toString());
    }
}
