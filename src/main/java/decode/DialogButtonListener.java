/*
 * One listener class serves both dialog buttons, and mode decides the action; the pressed button
 * itself is not read.
 */
package decode;

import android.Manifest;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

import com.gallalio.android.valtetix.scanner.ScannerActivity;

/**
 * Buttons of the "camera permission denied" dialog: mode 1 asks for the permission again, mode 0
 * closes the scanner.
 */
public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public final ScannerActivity activity;
    public final int mode;

    public DialogButtonListener(ScannerActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The scanner's permission-result callback receives request code 200. Any mode other than
        // 1 closes the scanner.
        if (mode == 1)
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 200);
        else
            activity.finish();
    }
}
