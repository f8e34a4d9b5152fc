/*
 * A TextureView that, once given a positive width-to-height ratio, measures itself to cover the
 * space offered instead of fitting inside it. It scales the content up until the shorter dimension
 * fills, so one side exceeds the offered size. For example, ratio 2.0 in a 1000x1000 space with no
 * padding gives 2000x1000. A ratio within 1% of the space's own ratio, or no ratio at all, keeps
 * the normal measurement.
 */
package com.gallalio.android.valtetix.scanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class AspectRatioFillTextureView extends TextureView {

    /**
     * -1 means unset; onMeasure ignores values that are not positive.
     */
    public double aspectRatio = -1.0;

    
    /**
     * Zero is accepted and turns the scaling off; setting the same value again skips the relayout.
     */
    public final void setAspectRatio(final double aspectRatio) {
        if (aspectRatio < 0) {
            throw new IllegalArgumentException();
        }
        if (this.aspectRatio != aspectRatio) {
            this.aspectRatio = aspectRatio;
            requestLayout();
        }
    }

    public AspectRatioFillTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectRatioFillTextureView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        int origWidth  = MeasureSpec.getSize(widthMeasureSpec);
        int origHeight = MeasureSpec.getSize(heightMeasureSpec);

        if (this.aspectRatio > 0) {
            final int pWidth = getPaddingLeft() + getPaddingRight();
            final int pHeight = getPaddingTop() + getPaddingBottom();
            // The ratios are compared on the content area, excluding padding.
            origWidth -= pWidth; origHeight -= pHeight;

            double viewRatio = origWidth / (double) origHeight;
            double deltaRatio = (this.aspectRatio / viewRatio) - 1.0f;

            if (Math.abs(deltaRatio) > 0.01) {
                // The target is wider than the space: padding 0, ratio 2.0, 1000x1000 gives w=500
                // and k=2, so 2000x1000.
                if (deltaRatio > 0.0f) {
                    final int w = (int) (origWidth / this.aspectRatio) + pHeight;
                    final double k = origHeight * 1.0f / w;
                    origWidth = (int)((origWidth + pWidth) * k);
                    origHeight = (int)(w * k);
                } else {
                    // The target is taller than the space: ratio 0.5 in 1000x1000 gives w=500 and
                    // k=2, so 1000x2000.
                    final int w = (int) (origHeight * this.aspectRatio) + pWidth;
                    final double k = origWidth * 1.0f / w;
                    origWidth = (int)(w * k);
                    origHeight = (int)((origHeight + pHeight) * k);
                };
                // EXACTLY forces the computed size even when it exceeds what the parent offered.
                final int widthSpec = MeasureSpec.makeMeasureSpec(origWidth, MeasureSpec.EXACTLY);
                final int heightSpec = MeasureSpec.makeMeasureSpec(origHeight, MeasureSpec.EXACTLY);
                super.onMeasure(widthSpec, heightSpec);
                return;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
