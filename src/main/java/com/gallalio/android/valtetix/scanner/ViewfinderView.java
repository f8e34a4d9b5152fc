/*
 * Draws the scanning overlay: a pulsing horizontal line across the middle and dots at candidate
 * result points, scaled from preview coordinates with center-crop fitting. Nothing is drawn until
 * previewSize is set, but every draw schedules another one 80 ms later.
 */
package com.gallalio.android.valtetix.scanner;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

import com.gallalio.android.valtetix.R;
import com.google.zxing.ResultPoint;

public final class ViewfinderView extends View {

    /**
     * The alpha values ramp up to 255 and back down over eight frames; at 80 ms per frame one
     * pulse lasts 640 ms.
     */
    public static final int[] alphaSteps = {0, 64, 128, 192, 255, 192, 128, 64 };
    /**
     * Preview size already swapped to match the screen orientation; mapping needs it to place
     * points.
     */
    public Point previewSize;

    public final Paint paint;
    public final int pointColor;
    public final int frameColor;
    /**
     * Guarded by its own lock; onDraw empties it after drawing, so each point is shown for one
     * frame.
     */
    public final ArrayList<ResultPoint> resultPoints;
    public int alphaIndex;

    public ViewfinderView(Context context, AttributeSet attrs) {

        super(context, attrs);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Resources resources = getResources();
        frameColor = resources.getColor(R.color.viewfinder_laser);
        pointColor = resources.getColor(R.color.possible_result_points);
        alphaIndex = 0;
        resultPoints = new ArrayList<>(5);
    }

    @Override
    public final void onDraw(Canvas canvas) {

        final int width = getWidth();
        final int height = getHeight();

        if (previewSize != null) {

            float scaledWidth, scaledHeight;
            int offsetX = 0, offsetY = 0;
            float factor = 1.0f;

            float previewWidth = previewSize.x;
            float previewHeight = previewSize.y;

            // Example: a 1280x720 preview in a 1080x1920 view has ratio 1.78 > 0.5625, so factor =
            // 1920/720 = 2.667, scaledWidth = 3413.3 and offsetX = 1166; x values are scaled and
            // shifted left by that offset.
            if (previewWidth / previewHeight > (float) width / height) {
                factor = height / previewHeight;
                scaledWidth = factor * previewWidth;
                offsetX = (int) (scaledWidth - width) / 2;
            } else {
                factor = width / previewWidth;
                scaledHeight = factor * previewHeight;
                offsetY = (int) (scaledHeight - height) / 2;
            }

            // Draw a "laser scanner" line through the middle to show decoding is active

            paint.setColor(frameColor);
            paint.setAlpha(alphaSteps[alphaIndex]);
            alphaIndex = (alphaIndex + 1) % alphaSteps.length;
            final int middle = height / 2;
            canvas.drawRect(0, middle - 2, width, middle + 2, paint);

            // Emptiness is checked without the lock as a quick skip; the iteration and clearing
            // happen under it.
            if (!resultPoints.isEmpty()) {
                paint.setColor(pointColor);
                paint.setAlpha(160);
                synchronized (resultPoints) {
                    for (final ResultPoint point : resultPoints) {
                        canvas.drawCircle((int) (point.getX() * factor) - offsetX, (int) (point.getY() * factor) - offsetY, 16.0f, paint);
                    }
                    resultPoints.clear();
                }
            }
        }
        // Request another update at the animation interval.
        postInvalidateDelayed(80L);
    }
}
