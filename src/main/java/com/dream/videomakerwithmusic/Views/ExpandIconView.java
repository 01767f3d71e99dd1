/*
 * Draws a two-segment chevron whose direction follows the public state field. Callers set state
 * and then call updateArrow to redraw it.
 */
package com.dream.videomakerwithmusic.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Chevron on the sliding panel's header: up when collapsed (state 0), down when expanded
 * (state 1), a flat line in between (state 2).
 */
public class ExpandIconView extends View {
    public float fraction = 0f;
    public int state = 0;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ExpandIconView(Context context) {
        super(context);
        init();
    }

    public ExpandIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setColor(0xEEFFFFFF);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void updateArrow() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0) {
            return;
        }
        // Stroke width is an eighth of the shorter padded side, with a minimum of 2 px.
        paint.setStrokeWidth(Math.max(2f, Math.min(w, h) / 8f));
        // The arms span the middle 60% of the padded width.
        float left = getPaddingLeft() + w * 0.2f;
        float right = getPaddingLeft() + w * 0.8f;
        float midX = getPaddingLeft() + w * 0.5f;
        float midY = getPaddingTop() + h * 0.5f;
        // How far the tip sits above (negative) or below (positive) the ends.
        float tip = 0f;
        if (state == 0) {
            tip = -h * 0.2f;
        } else if (state == 1) {
            tip = h * 0.2f;
        }
        // The ends and the tip sit tip/2 on either side of the middle. For example, h 40 in state
        // 0 gives tip -8, ends at midY + 4 and tip at midY - 4, so the chevron points up. Any
        // state other than 0 or 1 leaves tip at 0, which draws a flat line.
        float endY = midY - tip / 2f;
        float tipY = midY + tip / 2f;
        canvas.drawLine(left, endY, midX, tipY, paint);
        canvas.drawLine(midX, tipY, right, endY, paint);
    }
}
