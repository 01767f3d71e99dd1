// Stands in for RenderScript's ScriptIntrinsicBlur, which Robolectric runs without computing
// anything: forEach blurs the input allocation's bitmap into the output allocation's bitmap in
// plain Java (a Gaussian of the given radius over the ARGB channels).
package com.dream.videomakerwithmusic.shadows;

import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.ScriptIntrinsicBlur;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

@Implements(ScriptIntrinsicBlur.class)
public class ShadowScriptIntrinsicBlur {
    private Allocation input;
    private float radius;

    @Implementation
    protected void setInput(Allocation ain) {
        input = ain;
    }

    @Implementation
    protected void setRadius(float radius) {
        this.radius = radius;
    }

    // An allocation made by Allocation.createFromBitmap shares its bitmap, kept in mBitmap, so
    // writing that bitmap is what a later copyTo of the same bitmap reads back.
    @Implementation
    protected void forEach(Allocation aout) {
        Bitmap src = ReflectionHelpers.getField(input, "mBitmap");
        Bitmap dst = ReflectionHelpers.getField(aout, "mBitmap");
        int w = src.getWidth();
        int h = src.getHeight();
        int[] pixels = new int[w * h];
        src.getPixels(pixels, 0, w, 0, 0, w, h);
        float[] kernel = kernel(radius);
        int[] tmp = new int[w * h];
        pass(pixels, tmp, w, h, kernel, true);
        pass(tmp, pixels, w, h, kernel, false);
        dst.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    // Normalised Gaussian weights for offsets -r..r, with RenderScript's sigma for the radius
    private static float[] kernel(float radius) {
        int r = (int) Math.ceil(radius);
        float sigma = 0.4f * radius + 0.6f;
        float[] k = new float[2 * r + 1];
        float sum = 0;
        for (int i = -r; i <= r; i++) {
            k[i + r] = (float) Math.exp(-(i * i) / (2 * sigma * sigma));
            sum += k[i + r];
        }
        for (int i = 0; i < k.length; i++) {
            k[i] /= sum;
        }
        return k;
    }

    // One 1-D pass along rows or columns; samples past the edge repeat the edge pixel
    private static void pass(int[] in, int[] out, int w, int h, float[] k, boolean horizontal) {
        int r = k.length / 2;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float a = 0, red = 0, g = 0, b = 0;
                for (int i = -r; i <= r; i++) {
                    int sx = horizontal ? Math.min(w - 1, Math.max(0, x + i)) : x;
                    int sy = horizontal ? y : Math.min(h - 1, Math.max(0, y + i));
                    int p = in[sy * w + sx];
                    float f = k[i + r];
                    a += f * (p >>> 24);
                    red += f * ((p >> 16) & 0xff);
                    g += f * ((p >> 8) & 0xff);
                    b += f * (p & 0xff);
                }
                out[y * w + x] = (Math.round(a) << 24) | (Math.round(red) << 16)
                        | (Math.round(g) << 8) | Math.round(b);
            }
        }
    }
}
