/*
 * Collects candidate points reported during decoding into the viewfinder's shared list, locking on
 * that list because it is also used elsewhere.
 */
package decoder;

import com.gallalio.android.valtetix.scanner.ViewfinderView;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

public final class ResultPointCollector implements ResultPointCallback {
    public final ViewfinderView viewfinder;

    /**
     * 点的收集
     */
    public ResultPointCollector(final ViewfinderView vfv) {
        viewfinder = vfv;
    }

    @Override
    public final void foundPossibleResultPoint(ResultPoint point) {
        synchronized (viewfinder.resultPoints) {
            viewfinder.resultPoints.add(point);
            int size = viewfinder.resultPoints.size();
            // size <= 20 可以顺利通过
            if (size > 20) {
                // When the list passes 20 points it keeps only the newest 10; for example, at 21
                // points indices 0 to 10 are cleared, leaving 10.
                viewfinder.resultPoints.subList(0, size - 10).clear();
            }
        }
    }
}
