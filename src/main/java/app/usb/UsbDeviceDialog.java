package app.usb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;

import com.gallalio.android.UVCCamera.R;
import com.gallalio.android.valtetix.scanner.ScannerActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Contains a list of devices along with the current permission status.
 * Selecting a device requests permission for it.
 */
public final class UsbDeviceDialog extends DialogFragment implements DialogInterface {

    /**
     * Devices are held weakly, so entries can disappear once a device is no longer referenced
     * elsewhere.
     */
    public final ArrayList<WeakReference<UsbDevice>> weakDevices = new ArrayList<>();
    public boolean allDevices = false;

    public UsbDeviceAdapter adapter;
    public UsbDeviceTracker tracker;

    /**
     * Shows an instance of this dialog with the given devices.
     */
    public static void showDialog(
            final Activity activity,
            final boolean allDevices,
            final ArrayList<UsbDevice> devices) {
        // Ensure dialog is not shown if context not available
        if (activity == null) {
            return;
        }

        // Create new fragment instance
        final UsbDeviceDialog fragment = new UsbDeviceDialog();

        // The arguments keep the mode and the devices when the fragment is made again, as after
        // a rotation.
        fragment.setArguments(new Bundle());
        fragment.getArguments().putBoolean("allDevices", allDevices);
        fragment.getArguments().putParcelableArrayList("devices", devices);

        // When true, onAttach copies tracker.deviceList and the neutral button reads "supported
        // devices"; when false, it uses snapshotDevices() and the button reads "all devices".
        fragment.allDevices = allDevices;

        // Update device list
        fragment.weakDevices.clear();
        // devices must not be null.
        for (final UsbDevice device : devices) {
            fragment.weakDevices.add(new WeakReference<>(device));
        }

        // Show new fragment and attach to activity
        try {
            // Any exception from show is swallowed, so the dialog simply does not appear.
            fragment.show(activity.getFragmentManager(), "d");
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        allDevices = getArguments().getBoolean("allDevices");
        if (weakDevices.isEmpty()) {
            for (final UsbDevice device : getArguments().<UsbDevice>getParcelableArrayList("devices")) {
                weakDevices.add(new WeakReference<>(device));
            }
        }

        try {
            // This checks for ScannerCallback but casts to ScannerActivity. If the cast fails, the
            // catch leaves adapter null and the dialog shows the no-device message.
            if (activity instanceof ScannerCallback) {
                // Get USB monitor
                tracker = ((ScannerActivity) activity).usbMonitor;

                if (tracker != null) {
                    final ArrayList<UsbDevice> connectedDevices;
                    if (allDevices) {
                        // Copy the tracker's device list
                        synchronized (tracker.deviceList) {
                            connectedDevices = new ArrayList<>(tracker.deviceList);
                        }
                    } else {
                        connectedDevices = tracker.snapshotDevices();
                    }
                    // Save adapter
                    adapter = new UsbDeviceAdapter(this, activity, connectedDevices, weakDevices);
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Activity activity = this.getActivity();
        if (activity == null) {
            return null;
        }

        // Create new dialog builder
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);

        // Set dialog title
        dialogBuilder.setTitle(R.string.select);

        // Add cancel button action
        dialogBuilder.setPositiveButton(android.R.string.cancel, new UsbDeviceDialogListener(this, 0));

        // A missing adapter and an empty one both show the message instead of a list.
        if (adapter == null || adapter.getCount() == 0) {
            // Set no devices message
            dialogBuilder.setMessage(R.string.no_device);
        } else {
            // Show selectable list of devices
            dialogBuilder.setSingleChoiceItems(adapter, -1, new UsbDeviceDialogListener(this, 1));
        }

        // Button switching to the other device list
        int actionSwitchDialog;
        UsbDeviceDialogListener listenerSwitch;
        if (this.allDevices) {
            actionSwitchDialog = R.string.supported_devices;
            listenerSwitch = new UsbDeviceDialogListener(this, 2);
        } else {
            actionSwitchDialog = R.string.all_devices;
            listenerSwitch = new UsbDeviceDialogListener(this, 3);
        }

        // Add neutral button action
        dialogBuilder.setNeutralButton(actionSwitchDialog, listenerSwitch);

        // Build dialog from configured builder
        final Dialog usbDialog = dialogBuilder.create();

        // Ensure it is cancelable
        usbDialog.setCancelable(true);

        // Allow cancel on tap outside
        usbDialog.setCanceledOnTouchOutside(true);

        // Return configured dialog
        return usbDialog;
    }

    @Override
    public void cancel() {
        // Close dialog
        this.dismiss();
    }
}
