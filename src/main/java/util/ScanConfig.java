/*
 * A comparator that sorts UVC camera sizes from smallest to largest.
 */
package util;

import com.gallalio.android.UVCCamera.Size;

import java.util.Comparator;

/**
 * Orders USB camera sizes, smallest first: mode 3 by area, any other mode by width, then height.
 */
public final class ScanConfig implements Comparator<Size> {
    public final int mode;

    public ScanConfig(int mode) {
        this.mode = mode;
    }

    @Override
    public final int compare(Size a, Size b) {
        // Example: 640x480 has an area of 307200 and 800x360 has 288000, so mode 3 puts 800x360
        // first, while other modes put 640x480 first by its smaller width.
        if (mode == 3)
            return Integer.compare(a.width * a.height, b.width * b.height);
        return a.width != b.width ? Integer.compare(a.width, b.width) : Integer.compare(a.height, b.height);
    }
}
