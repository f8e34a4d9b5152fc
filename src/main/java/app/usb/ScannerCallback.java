package app.usb;

/** Marks the screen that hosts the USB camera dialog: the scanner. */
public interface ScannerCallback {
}
