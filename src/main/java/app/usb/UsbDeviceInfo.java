/*
 * An immutable record made once a device is opened; the id is the system device id, and the name
 * and serial may be null.
 */
package app.usb;

/** What the tracker knows of an opened USB device. */
public final class UsbDeviceInfo {
    public final int id;
    public final String productName;
    public final String serialNumber;

    public UsbDeviceInfo(int id, String productName, String serialNumber) {
        this.id = id;
        this.productName = productName;
        this.serialNumber = serialNumber;
    }
}
