/*
 * Square RelativeLayout: measuring with the width spec on both axes makes the height follow the
 * width, and if the result is still not square it measures again with the measured width as an
 * exact size for both.
 */
package com.dream.videomakerwithmusic.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Grid cell root that keeps itself square (height = width).
 */
public class ImageSelectionScaleCardLayout extends RelativeLayout {

    public ImageSelectionScaleCardLayout(Context context) {
        super(context);
    }

    public ImageSelectionScaleCardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        int size = getMeasuredWidth();
        if (getMeasuredHeight() != size) {
            int exact = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
            super.onMeasure(exact, exact);
        }
    }
}
