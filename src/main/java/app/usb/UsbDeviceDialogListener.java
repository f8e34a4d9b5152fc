/*
 * Turns clicks in UsbDeviceDialog into actions chosen by the code given at construction. Action 1
 * asks the tracker for permission on the clicked list row and then closes the dialog. Action 2,
 * and any other value besides 0 and 1, reopen the dialog in the supported-only or all-devices
 * mode, passing along the devices whose weak references are still alive. Action 0 does nothing of
 * its own.
 */
package app.usb;

import android.content.DialogInterface;
import android.hardware.usb.UsbDevice;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class UsbDeviceDialogListener implements DialogInterface.OnClickListener {

    public final UsbDeviceDialog dialog;
    /**
     * UsbDeviceDialog passes 0 for cancel, 1 for list items, 2 for the supported-devices button
     * and 3 for the all-devices button.
     */
    public final int action;

    public UsbDeviceDialogListener(final UsbDeviceDialog dialog, final int action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        switch (action) {
            case 0:
                // Cancel button
                break;
            case 1: {
                // List item selected
                final UsbDevice device = this.dialog.adapter.getItem(which);
                if (device != null && this.dialog.tracker != null) {
                    // Request permission for the selected device
                    this.dialog.tracker.requestPermission(device);
                    // The dialog is dismissed only once a permission request has been made; with
                    // no device or no tracker it stays open.
                    dialog.dismiss();
                }
                break;
            }
            case 2: {
                // "Supported devices" button
                final ArrayList<UsbDevice> devices = new ArrayList<>();
                for (WeakReference<UsbDevice> weakReference : this.dialog.weakDevices) {
                    final UsbDevice device = weakReference.get();
                    // Devices already garbage-collected are dropped, so the new list can be
                    // shorter than the old one.
                    if (device != null) {
                        devices.add(device);
                    }
                }
                // Show new dialog
                UsbDeviceDialog.showDialog(this.dialog.getActivity(), false, devices);
                break;
            }
            default: {
                // "All devices" button
                final ArrayList<UsbDevice> devices = new ArrayList<>();
                for (WeakReference<UsbDevice> weakReference : this.dialog.weakDevices) {
                    final UsbDevice device = weakReference.get();
                    if (device != null) {
                        devices.add(device);
                    }
                }
                // Show new dialog
                UsbDeviceDialog.showDialog(this.dialog.getActivity(), true, devices);
                break;
            }
        }
    }
}
