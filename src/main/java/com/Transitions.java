package com;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * The masks of the transitions between two images. A mask is opaque where the next image shows;
 * it grows over frameCount frames until it covers the whole frame.
 */
public final class Transitions {

    public static final int frameCount = 22;
    private static Bitmap mask;

    /**
     * Starts a new transition: the shared mask is emptied.
     */
    public static void prepare() {
        if (mask != null) mask.eraseColor(Color.TRANSPARENT);
    }

    public enum Overlay {
        WIPE_RIGHT, WIPE_DOWN, CIRCLE, BARS, SQUARE;

        /**
         * The mask for this frame of the transition, 0 to frameCount - 1. Each shape holds the
         * previous frame's, so the mask is drawn on top of it.
         */
        public Bitmap render(int w, int h, int frame) {
            if (mask == null || mask.getWidth() != w || mask.getHeight() != h)
                mask = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            float f = (frame + 1f) / frameCount;
            Canvas canvas = new Canvas(mask);
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            switch (this) {
                case WIPE_RIGHT:
                    canvas.drawRect(0, 0, w * f, h, paint);
                    break;
                case WIPE_DOWN:
                    canvas.drawRect(0, 0, w, h * f, paint);
                    break;
                case CIRCLE:
                    canvas.drawCircle(w / 2f, h / 2f, (float) Math.hypot(w, h) / 2f * f + 1, paint);
                    break;
                case BARS:
                    float bar = w / 6f;
                    for (int i = 0; i < 6; i++) canvas.drawRect(i * bar, 0, i * bar + bar * f + 1, h, paint);
                    break;
                case SQUARE:
                    canvas.drawRect(w / 2f * (1 - f), h / 2f * (1 - f), w / 2f * (1 + f), h / 2f * (1 + f), paint);
                    break;
            }
            return mask;
        }
    }
}
