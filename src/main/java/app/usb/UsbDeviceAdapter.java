package app.usb;

import android.content.Context;
import android.graphics.Color;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.gallalio.android.UVCCamera.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Custom list adapter for USB devices, shows the current permission state
 * and marks the selected devices.
 */
public final class UsbDeviceAdapter extends BaseAdapter {

    /**
     * checkedDevices is the owning dialog's weakDevices list, not a copy, so changes made there
     * show up here.
     */
    public final UsbDeviceDialog owner;
    public final LayoutInflater inflater;
    public final List<UsbDevice> devices;
    public final List<WeakReference<UsbDevice>> checkedDevices;

    /**
     * Creates an adapter for the given devices and checked device references.
     */
    public UsbDeviceAdapter(
            final UsbDeviceDialog owner,
            final Context context,
            final ArrayList<UsbDevice> devices,
            final ArrayList<WeakReference<UsbDevice>> checked
    ) {
        super();
        this.owner = owner;
        this.inflater = LayoutInflater.from(context);
        this.devices = devices;
        this.checkedDevices = checked;
    }

    @Override
    public UsbDevice getItem(final int position) {
        return position >= 0 && position < devices.size() ? devices.get(position) : null;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public long getItemId(final int position) {
        // The id is the position, so it does not stay with a device if the list changes.
        return position;
    }

    @Override
    public View getView(final int position, final View view, final ViewGroup parent) {
        final View rowView;
        if (view == null) {
            rowView = inflater.inflate(R.layout.listitem_device, parent, false);
        } else {
            rowView = view;
        }

        final TextView title = rowView.findViewById(android.R.id.text1);
        final TextView subtitle = rowView.findViewById(android.R.id.text2);

        final UsbDevice device = getItem(position);

        if (device != null) {
            // Product name reported by the device
            String label = device.getProductName();

            // Fall back on the product info known to the tracker
            if (TextUtils.isEmpty(label) || label.trim().isEmpty()) {
                // Variable to receive label
                label = null;

                if (owner.tracker != null) {
                    boolean isPermitted = owner.tracker.manager.hasPermission(device);

                    // Update the tracker's entry with the permission state
                    owner.tracker.updateEntry(device, isPermitted);

                    if (isPermitted) {
                        final UsbDeviceEntry entry = owner.tracker.entries.get(device);

                        if (entry != null) {
                            // Use the cached product info
                            label = entry.info.productName;
                        } else {
                            // Read the product info, through an opened connection where possible
                            final UsbManager manager = owner.tracker.manager;
                            UsbDeviceInfo info;
                            // break readInfo skips the fallback read. Any exception from opening,
                            // reading or closing falls through and reads again without a
                            // connection.
                            readInfo:
                            {
                                if (manager != null && manager.hasPermission(device)) {
                                    try {
                                        final UsbDeviceConnection connection = manager.openDevice(device);
                                        try {
                                            info = UsbDeviceTracker.loadProductInfo(manager, connection, device);
                                        } finally {
                                            // The connection is closed even if loading the product
                                            // info throws.
                                            connection.close();
                                        }
                                        break readInfo;
                                    } catch (Exception ignored) {
                                    }
                                }
                                info = UsbDeviceTracker.loadProductInfo(manager, null, device);
                            }
                            // The product name may still be empty here; the check below handles
                            // that case.
                            label = info.productName;
                        }
                    }
                }
            }

            if (TextUtils.isEmpty(label) || label.trim().isEmpty()) {
                // Fall back on vendor and product id in case of unknown product
                label = String.format("USB\\VID_%04X&PID_%04X", device.getVendorId(), device.getProductId());
            }

            // Set device title
            title.setText(label);

            // Set device name
            subtitle.setText(device.getDeviceName());

            // Set device color
            int color = Color.argb(255, 76, 175, 80);

            if (owner.tracker != null) {
                boolean isPermitted = owner.tracker.manager.hasPermission(device);

                // Update entry in tracker
                owner.tracker.updateEntry(device, isPermitted);

                if (!isPermitted) {
                    color = Color.argb(255, 255, 196, 0);
                }
            }

            // Set text color
            subtitle.setTextColor(color);

            // Get radio button
            final RadioButton radio = rowView.findViewById(R.id.radiobtn);

            // Disable checked state
            radio.setChecked(false);

            // Check if device was selected
            for (WeakReference<UsbDevice> weakReference : checkedDevices) {
                // A cleared reference returns null, and equals(null) is false, so it never
                // matches.
                if (device.equals(weakReference.get())) {
                    radio.setChecked(true);
                    break;
                }
            }
        }

        return rowView;
    }
}
