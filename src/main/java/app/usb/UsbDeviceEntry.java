/*
 * Holds one device's state, shared by the tracker and the camera listener. The filter is fixed at
 * creation and is null for a granted device that never matched. Permission, connection and info
 * are filled in after the grant.
 */
package app.usb;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

import usb.UsbDeviceFilter;

/**
 * A supported USB device: the filter it matched, and once permission is granted its open
 * connection and product info.
 */
public final class UsbDeviceEntry {
    public final UsbDevice device;
    public final UsbDeviceFilter filter;
    public boolean hasPermission;
    public UsbDeviceConnection connection;
    public UsbDeviceInfo info;

    public UsbDeviceEntry(UsbDevice device, UsbDeviceFilter filter) {
        this.device = device;
        this.filter = filter;
    }
}
