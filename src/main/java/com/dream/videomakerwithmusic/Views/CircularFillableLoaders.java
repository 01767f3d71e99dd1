/*
 * Draws a circular progress indicator. setProgress clamps the value to 0..100 and redraws, and
 * onDraw fills the circle from the bottom up to that fraction of its height, then strokes a border
 * over it.
 */
package com.dream.videomakerwithmusic.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Circle that fills with a solid colour from the bottom up to the progress (0..100).
 */
public class CircularFillableLoaders extends View {
    private int progress = 0;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path circle = new Path();

    public CircularFillableLoaders(Context context) {
        super(context);
        init();
    }

    public CircularFillableLoaders(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        fillPaint.setColor(0xFF29B6F6);
        fillPaint.setStyle(Paint.Style.FILL);
        borderPaint.setColor(0xFF0277BD);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setProgress(int progress) {
        // For example, 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = borderPaint.getStrokeWidth();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Insetting by the stroke width keeps the border inside the view; a view too small for it
        // draws nothing.
        float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
        if (radius <= 0) {
            return;
        }
        // Fill from the bottom of the circle, clipped to it.
        float top = cy + radius - 2 * radius * progress / 100f;
        circle.reset();
        circle.addCircle(cx, cy, radius, Path.Direction.CW);
        // save and restore limit the clip to the fill, so the border drawn afterwards is not cut.
        canvas.save();
        canvas.clipPath(circle);
        canvas.drawRect(cx - radius, top, cx + radius, cy + radius, fillPaint);
        canvas.restore();
        canvas.drawCircle(cx, cy, radius, borderPaint);
    }
}
