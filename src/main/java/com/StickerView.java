/*
 * Keeps one bitmap and a Matrix that maps bitmap coordinates to view coordinates; drawing, hit
 * tests and gestures all go through that matrix. The bitmap is placed once the view has a size,
 * from setBitmap, onSizeChanged or onDraw. ACTION_DOWN picks a mode: delete control, resize
 * handle, drag or none. ACTION_MOVE then updates the matrix, and ACTION_UP fires a delete only if
 * the finger is still on the control. onEdit fires when a sticker not in edit mode is touched, and
 * onTop fires on every accepted down except on the delete control.
 */
package com;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * An overlay that draws one bitmap through a Matrix. Dragging the bitmap moves it; dragging the
 * handle at its bottom-right corner scales and rotates it about its centre. In edit mode a border,
 * the delete control (top-left) and the handle are drawn.
 */
public class StickerView extends View {

    public interface OperationListener {
        void onDeleteClick(StickerView v);

        void onEdit(StickerView v);

        void onTop(StickerView v);
    }

    /**
     * The mode of the current touch sequence. DELETE acts only on ACTION_UP.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int RESIZE = 2;
    private static final int DELETE = 3;

    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    // True once the bitmap has been given its starting place in a laid-out view
    private boolean placed;
    private boolean inEdit;
    private OperationListener listener;
    private int mode = NONE;
    private float lastX;
    private float lastY;
    /**
     * The finger's distance and angle from the centre at the previous resize event; each step uses
     * the ratio and the difference against these.
     */
    private float lastDistance;
    private float lastAngle;
    /**
     * The radius of the drawn controls. Touches count within 1.5 times this, 18 dp.
     */
    private final float controlRadius;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint letterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public StickerView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        controlRadius = 12 * density;
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        deletePaint.setColor(Color.RED);
        handlePaint.setColor(Color.BLUE);
        letterPaint.setColor(Color.WHITE);
        letterPaint.setTextSize(14 * density);
        letterPaint.setTextAlign(Paint.Align.CENTER);
        letterPaint.setFakeBoldText(true);
    }

    public void setImageResource(int resId) {
        setBitmap(BitmapFactory.decodeResource(getResources(), resId));
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Cleared so that a new bitmap is recentred. If the view has no size yet, place returns
        // and a later onSizeChanged or onDraw does the placing.
        placed = false;
        place();
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener listener) {
        this.listener = listener;
    }

    // Centres the bitmap with its longer side at half the view's shorter side
    private void place() {
        if (placed || bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // For a 1080x720 view and a 400x200 bitmap, the scale is 360/400 = 0.9, so the bitmap is
        // drawn 360x180 and translated to (360, 270).
        float scale = Math.min(getWidth(), getHeight()) / 2f
                / Math.max(bitmap.getWidth(), bitmap.getHeight());
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2f,
                (getHeight() - bitmap.getHeight() * scale) / 2f);
        placed = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        place();
    }

    // The bitmap's corners on screen: top-left, top-right, bottom-right, bottom-left
    private float[] corners() {
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        float[] pts = {0, 0, w, 0, w, h, 0, h};
        matrix.mapPoints(pts);
        return pts;
    }

    private float[] centre() {
        float[] pts = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
        matrix.mapPoints(pts);
        return pts;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        place();
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        if (!inEdit) {
            return;
        }
        float[] c = corners();
        for (int i = 0; i < 4; i++) {
            // j wraps to 0, so the fourth edge closes back to the top-left corner.
            int j = (i + 1) % 4;
            canvas.drawLine(c[2 * i], c[2 * i + 1], c[2 * j], c[2 * j + 1], borderPaint);
        }
        canvas.drawCircle(c[0], c[1], controlRadius, deletePaint);
        // Ascent is negative and descent positive, so subtracting their half-sum moves the
        // baseline down far enough to centre the X on the corner.
        float letterY = c[1] - (letterPaint.descent() + letterPaint.ascent()) / 2;
        canvas.drawText("X", c[0], letterY, letterPaint);
        // c[4], c[5] is the bottom-right corner.
        canvas.drawCircle(c[4], c[5], controlRadius, handlePaint);
    }

    private boolean near(float x, float y, float cx, float cy) {
        return Math.hypot(x - cx, y - cy) <= controlRadius * 1.5f;
    }

    private boolean onBitmap(float x, float y) {
        // Mapping the touch back into bitmap coordinates keeps the test exact after rotation. A
        // matrix that can't be inverted counts as a miss.
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= bitmap.getWidth() && p[1] <= bitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] c = corners();
                // The delete control is tested before the handle, so if the two overlap on a tiny
                // sticker, delete wins.
                if (inEdit && near(x, y, c[0], c[1])) {
                    mode = DELETE;
                    return true;
                }
                if (inEdit && near(x, y, c[4], c[5])) {
                    mode = RESIZE;
                    float[] m = centre();
                    // These are the starting values the first resize move is measured against.
                    lastDistance = (float) Math.hypot(x - m[0], y - m[1]);
                    lastAngle = (float) Math.toDegrees(Math.atan2(y - m[1], x - m[0]));
                } else if (onBitmap(x, y)) {
                    mode = DRAG;
                    lastX = x;
                    lastY = y;
                    if (!inEdit && listener != null) {
                        listener.onEdit(this);
                    }
                } else {
                    mode = NONE;
                    // Returning false on the down lets the touch reach the views beneath, and the
                    // rest of this gesture is not delivered here.
                    return false;
                }
                if (listener != null) {
                    listener.onTop(this);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    // Only the change since the last event is applied, so the offset between
                    // finger and bitmap stays the same.
                    matrix.postTranslate(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                    invalidate();
                } else if (mode == RESIZE) {
                    float[] m = centre();
                    float distance = (float) Math.hypot(x - m[0], y - m[1]);
                    // Too close to the centre the ratio jumps, so such moves are skipped
                    if (distance < controlRadius) {
                        return true;
                    }
                    float angle = (float) Math.toDegrees(Math.atan2(y - m[1], x - m[0]));
                    // If the finger moves from 100 px to 150 px from the centre and from 0 to 30
                    // degrees, the step scales by 1.5 and rotates by 30 degrees. Both pivot on the
                    // centre, which stays put.
                    float scale = distance / lastDistance;
                    matrix.postScale(scale, scale, m[0], m[1]);
                    matrix.postRotate(angle - lastAngle, m[0], m[1]);
                    lastDistance = distance;
                    lastAngle = angle;
                    invalidate();
                }
                return mode != NONE;
            case MotionEvent.ACTION_UP:
                if (mode == DELETE) {
                    c = corners();
                    // Sliding off the control before lifting cancels the delete.
                    if (near(x, y, c[0], c[1]) && listener != null) {
                        listener.onDeleteClick(this);
                    }
                }
                mode = NONE;
                return true;
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                return true;
            default:
                // Other actions, such as a second pointer going down, are claimed only while a
                // mode is active.
                return mode != NONE;
        }
    }
}
