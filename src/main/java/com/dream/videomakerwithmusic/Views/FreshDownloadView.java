/*
 * Draws a circular progress indicator. setProgress clamps the value to 0..100 and redraws. onDraw
 * strokes a full grey ring, a blue arc over it for the progress, and the value with a percent sign
 * centred inside.
 */
package com.dream.videomakerwithmusic.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Grey ring with a coloured arc for the progress (0..100) and the percentage in its centre.
 */
public class FreshDownloadView extends View {
    private int progress = 0;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public FreshDownloadView(Context context) {
        super(context);
        init();
    }

    public FreshDownloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float stroke = 6 * getResources().getDisplayMetrics().density;
        ringPaint.setColor(0xFFBDBDBD);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        arcPaint.setColor(0xFF0288D1);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setColor(0xFF0288D1);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = ringPaint.getStrokeWidth();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Both stroke paints share one width, and a stroke is centred on its radius, so insetting
        // by a full stroke leaves half a stroke of margin at the view's edge.
        float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
        if (radius <= 0) {
            return;
        }
        bounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawCircle(cx, cy, radius, ringPaint);
        // The arc starts at the top and runs clockwise.
        canvas.drawArc(bounds, -90f, progress * 360f / 100f, false, arcPaint);
        textPaint.setTextSize(radius / 2f);
        // ascent is negative and descent positive, so this lowers the baseline to centre the
        // glyphs vertically. For example, ascent -20 and descent 5 give a baseline at cy + 7.5.
        float baseline = cy - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(progress + "%", cx, baseline, textPaint);
    }
}
