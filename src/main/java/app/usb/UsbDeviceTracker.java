/*
 * Tracks USB devices through a receiver registered while the scanner runs. Attach events, and the
 * devices already present at register, are matched against filters into devices and passed to the
 * listener. A granted permission opens the device, reads its product info, stores the entry in
 * entries and hands it to openUsbCamera. A detach removes the device from all three collections
 * and closes its connection. destroy unregisters, closes every open connection and clears the
 * collections.
 */
package app.usb;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import androidx.core.content.ContextCompat;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import usb.UsbDeviceFilter;

/**
 * Follows the USB devices while the scanner is started: a device that matches a filter is
 * recorded and announced to the listener, which asks for permission; a granted device is opened
 * and handed to the listener as a camera; a detached one is closed.
 */
public final class UsbDeviceTracker {
    /**
     * The custom action of the permission broadcast. The intent is bound to this app's package.
     */
    public static final String ACTION_USB_PERMISSION = "com.gallalio.android.valtetix.USB_PERMISSION";

    public final Activity activity;
    public final UsbCameraListener listener;
    public final UsbManager manager;
    /**
     * With no filters no device matches, so nothing is announced or recorded in devices.
     */
    public final List<UsbDeviceFilter> filters = new ArrayList<>();
    /** Every attached device, supported or not. */
    public final List<UsbDevice> deviceList = Collections.synchronizedList(new ArrayList<>());
    /** Each matching device with its entry. */
    public final Map<UsbDevice, UsbDeviceEntry> devices = Collections.synchronizedMap(new HashMap<>());
    /** The entries of the devices opened after permission was granted. */
    public final Map<UsbDevice, UsbDeviceEntry> entries = Collections.synchronizedMap(new HashMap<>());
    /**
     * Keeps register and unregister from running twice in a row.
     */
    public boolean registered;

    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            // Broadcasts without a device are ignored.
            if (device == null)
                return;
            String action = intent.getAction();
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action))
                attached(device);
            else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action))
                detached(device);
            else if (ACTION_USB_PERMISSION.equals(action) && intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false))
                granted(device);
        }
    };

    public UsbDeviceTracker(Activity activity, UsbCameraListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.manager = (UsbManager) activity.getSystemService(Context.USB_SERVICE);
    }

    /** Starts listening and announces the devices already attached. */
    public void register() {
        if (registered)
            return;
        registered = true;
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        ContextCompat.registerReceiver(activity, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // Devices plugged in before registering send no attach broadcast, so they are fed through
        // attached here.
        for (UsbDevice device : manager.getDeviceList().values())
            attached(device);
    }

    public void unregister() {
        if (!registered)
            return;
        registered = false;
        // The collections are kept; only destroy clears them.
        activity.unregisterReceiver(receiver);
    }

    public void destroy() {
        unregister();
        // A synchronized map must be locked by hand while it is iterated.
        synchronized (entries) {
            for (UsbDeviceEntry entry : entries.values())
                if (entry.connection != null)
                    entry.connection.close();
            entries.clear();
        }
        devices.clear();
        deviceList.clear();
    }

    /** Opens the device at once when permission is already held, else asks the user. */
    public void requestPermission(UsbDevice device) {
        if (manager.hasPermission(device)) {
            // Permission already held opens the device at once, without a broadcast.
            granted(device);
            return;
        }
        Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(activity.getPackageName());
        // FLAG_MUTABLE lets the system add the device and the grant result as extras to the
        // broadcast intent.
        manager.requestPermission(device, PendingIntent.getBroadcast(activity, 0, intent, PendingIntent.FLAG_MUTABLE));
    }

    /** The attached devices that match a filter. */
    public ArrayList<UsbDevice> snapshotDevices() {
        ArrayList<UsbDevice> list = new ArrayList<>();
        // Only devices still attached and matched are returned, in the manager's order.
        for (UsbDevice device : manager.getDeviceList().values())
            if (devices.containsKey(device))
                list.add(device);
        return list;
    }

    public void updateEntry(UsbDevice device, boolean hasPermission) {
        UsbDeviceEntry entry = devices.get(device);
        if (entry != null)
            entry.hasPermission = hasPermission;
    }

    public void attached(UsbDevice device) {
        // The check keeps a device out of the list twice when register replays one already
        // announced by a broadcast.
        if (!deviceList.contains(device))
            deviceList.add(device);
        // The first matching filter wins. A re-attach replaces the entry with a fresh one that has
        // no permission or connection.
        for (UsbDeviceFilter filter : filters) {
            if (filter.matches(device)) {
                devices.put(device, new UsbDeviceEntry(device, filter));
                listener.onUsbDeviceAttached(device);
                return;
            }
        }
    }

    public void granted(UsbDevice device) {
        UsbDeviceEntry entry = devices.get(device);
        if (entry == null)
            entry = new UsbDeviceEntry(device, null);
        entry.hasPermission = true;
        entry.connection = manager.openDevice(device);
        // A failed open stores nothing in entries, so a later detach has nothing to close.
        if (entry.connection == null)
            return;
        entry.info = loadProductInfo(manager, entry.connection, device);
        entries.put(device, entry);
        listener.openUsbCamera(device, entry);
    }

    public void detached(UsbDevice device) {
        deviceList.remove(device);
        devices.remove(device);
        UsbDeviceEntry entry = entries.remove(device);
        if (entry != null) {
            // The listener runs before the connection is closed, so a camera on this device is
            // released first.
            listener.recordUsbDevice(device, entry);
            entry.connection.close();
        }
    }

    /**
     * The device's product name, read from its product string descriptor through the connection
     * when the system does not know it, and its serial number.
     */
    public static UsbDeviceInfo loadProductInfo(UsbManager manager, UsbDeviceConnection connection, UsbDevice device) {
        String name = device.getProductName();
        String serial = null;
        if (connection != null) {
            serial = connection.getSerial();
            byte[] raw = connection.getRawDescriptors();
            // Byte 15 of the device descriptor is the index of the product string.
            if ((name == null || name.isEmpty()) && raw != null && raw.length >= 18 && raw[15] != 0) {
                byte[] buffer = new byte[255];
                // This is a standard GET_DESCRIPTOR request: the value's high byte 3 selects a
                // string descriptor and the low byte gives its index. 0x0409 is the US English
                // language id, and the timeout is 1000 ms.
                int length = connection.controlTransfer(UsbConstants.USB_DIR_IN, 6, 0x300 | (raw[15] & 0xff),
                        0x0409, buffer, buffer.length, 1000);
                if (length > 2)
                    name = new String(buffer, 2, length - 2, StandardCharsets.UTF_16LE);
            }
        }
        return new UsbDeviceInfo(device.getDeviceId(), name, serial);
    }

    /** True for a device with a video class interface. */
    public static boolean isUvcDevice(UsbDevice device) {
        // One video class interface is enough to make the device count as UVC.
        for (int i = 0; i < device.getInterfaceCount(); i++)
            if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_VIDEO)
                return true;
        return false;
    }
}
