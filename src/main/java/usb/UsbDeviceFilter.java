/*
 * Holds one entry read from an XML device filter and tests attached USB devices against it. parse
 * reads the attributes at the parser's current start tag; -1 in a number field and null in a name
 * field mean the attribute was absent. matches checks vendor and product first, then the class
 * triple against the device and each of its interfaces.
 */
package usb;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;

import java.util.Arrays;

import org.xmlpull.v1.XmlPullParser;

/**
 * One &lt;usb-device&gt; entry of a device filter xml. Attributes left out match any value; the
 * class, subclass and protocol match the device's own or those of one of its interfaces.
 */
public final class UsbDeviceFilter {
    public final int vendorId;
    public final int productId;
    public final int deviceClass;
    public final int deviceSubclass;
    public final int deviceProtocol;
    public final String manufacturerName;
    public final String productName;

    public UsbDeviceFilter(int vendorId, int productId, int deviceClass, int deviceSubclass, int deviceProtocol,
                           String manufacturerName, String productName) {
        this.vendorId = vendorId;
        this.productId = productId;
        this.deviceClass = deviceClass;
        this.deviceSubclass = deviceSubclass;
        this.deviceProtocol = deviceProtocol;
        this.manufacturerName = manufacturerName;
        this.productName = productName;
    }

    /** The filter at the parser's start tag, or null when the tag is not a usb-device. */
    public static UsbDeviceFilter parse(Context context, XmlPullParser parser) {
        if (!"usb-device".equals(parser.getName()))
            return null;
        // The slots follow the order of the names list below: vendor, product, class, subclass,
        // protocol.
        int[] numbers = {-1, -1, -1, -1, -1};
        String manufacturer = null, product = null;
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String name = parser.getAttributeName(i);
            String value = parser.getAttributeValue(i);
            // Unknown attributes are ignored, and a repeated attribute keeps its last value.
            int index = Arrays.asList("vendor-id", "product-id", "class", "subclass", "protocol").indexOf(name);
            // Integer.decode takes decimal, "0x" hex, or octal with a leading 0, so "0x10" and
            // "16" both give 16. A malformed value throws NumberFormatException out of parse.
            if (index >= 0)
                numbers[index] = Integer.decode(value);
            else if ("manufacturer-name".equals(name))
                manufacturer = value;
            else if ("product-name".equals(name))
                product = value;
        }
        return new UsbDeviceFilter(numbers[0], numbers[1], numbers[2], numbers[3], numbers[4], manufacturer, product);
    }

    public boolean matches(UsbDevice device) {
        // A -1 field matches anything, so a filter with only a vendor id accepts every product of
        // that vendor.
        if ((vendorId != -1 && device.getVendorId() != vendorId) || (productId != -1 && device.getProductId() != productId))
            return false;
        // The device's own class is tried first; if it differs, one matching interface is enough.
        if (matchesClass(device.getDeviceClass(), device.getDeviceSubclass(), device.getDeviceProtocol()))
            return true;
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface intf = device.getInterface(i);
            if (matchesClass(intf.getInterfaceClass(), intf.getInterfaceSubclass(), intf.getInterfaceProtocol()))
                return true;
        }
        return false;
    }

    private boolean matchesClass(int cls, int subclass, int protocol) {
        // All three parts must match within the same device or interface. For example, class 14 on
        // one interface and subclass 2 on another do not match a filter that asks for both.
        return (deviceClass == -1 || cls == deviceClass) && (deviceSubclass == -1 || subclass == deviceSubclass)
                && (deviceProtocol == -1 || protocol == deviceProtocol);
    }
}
