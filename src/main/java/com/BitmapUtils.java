package com;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.dream.videomakerwithmusic.Utilities.MyApplication;

/**
 * Decoding, fitting and compositing of the photos that become video frames.
 */
public final class BitmapUtils {

    /**
     * Decodes the file no larger than needed for the frames (the screen size once the preview
     * has set it), or null when it can't be decoded.
     */
    public static Bitmap loadBitmap(String path) {
        int width = MyApplication.screenWidth > 0 ? MyApplication.screenWidth : 1280;
        int height = MyApplication.screenHeight > 0 ? MyApplication.screenHeight : 1280;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * A copy of bmp fitted inside w x h, keeping its shape.
     */
    public static Bitmap scaleBitmap(Bitmap bmp, int w, int h) {
        float scale = Math.min((float) w / bmp.getWidth(), (float) h / bmp.getHeight());
        int width = Math.max(1, Math.round(bmp.getWidth() * scale));
        int height = Math.max(1, Math.round(bmp.getHeight() * scale));
        Bitmap scaled = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(scaled).drawBitmap(bmp, null, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        return scaled;
    }

    /**
     * A w x h frame: bmp stretched over the whole frame and dimmed, with scaled centred on it.
     */
    public static Bitmap blendBitmaps(Bitmap bmp, Bitmap scaled, int w, int h) {
        Bitmap frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        canvas.drawBitmap(bmp, null, new Rect(0, 0, w, h), new Paint(Paint.FILTER_BITMAP_FLAG));
        canvas.drawColor(Color.argb(160, 0, 0, 0));
        canvas.drawBitmap(scaled, (w - scaled.getWidth()) / 2f, (h - scaled.getHeight()) / 2f, null);
        return frame;
    }
}
