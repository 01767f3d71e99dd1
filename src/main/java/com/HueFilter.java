package com;

import android.graphics.Bitmap;

/**
 * Rotates hue in YIQ colour space using integer arithmetic.
 */
public final class HueFilter {


    /**
     * Applies hue rotation to the given bitmap.
     * @param bm A bitmap.
     * @param degrees Angle to rotate in degrees.
     * @return Processed bitmap.
     */
    public static Bitmap applyHueRotation(Bitmap bm, int degrees)
    {
        int w = bm.getWidth();
        int h = bm.getHeight();
        // One int per pixel: a 1000x1000 bitmap needs 4 MB here, on top of the source and output
        // bitmaps.
        int[] pixels = new int[w * h];

        // Get pixel array from source
        bm.getPixels(pixels, 0, w, 0, 0, w, h);

        int r, g, b;
        int y, i, q, y2;
        int ii, qq, r2, g2, b2;

        // Converts degrees to radians. The cosine and sine are scaled by 256 for fixed-point math.
        // At 90 degrees u truncates to 0 and w2 to 255.
        double rotationD = (3.14159d * degrees) / 180.0d;
        int u = (int)(256 * Math.cos(rotationD));
        int w2 = (int)(256 * Math.sin(rotationD));

        // Convert each pixel
        for(int j, total = h * w, p = 0; p < total; ++p)
        {
            // The source alpha is discarded, and every output pixel is fully opaque.
            j = pixels[p];

            // Get source rgb
            r = (j >> 16) & 0xff;
            g = (j >> 8) & 0xff;
            b = j & 0xff;

            // Transform the RGB value to YIQ
            y = (30 * r + g * 59 + b * 11) / 100;
            i = (r * 70 - g * 59 - b * 11) / 100;
            q = (-30 * r - g * 59 + b * 89) / 100;

            // Rotate
            ii = (u * i + w2 * q) / 256;
            qq = (u * q - w2 * i) / 256;

            // Convert back to RGB
            y2 = y;
            i = ii;
            q = qq;

            r2 = y2 + i;
            g2 = y2 + (i * -51 - q * 19) / 100;
            b2 = y2 + q;

            if (r2 < 0) r2 = 0;
            else if (r2 > 255) r2 = 255;

            if (g2 < 0) g2 = 0;
            else if (g2 > 255) g2 = 255;

            if (b2 < 0) b2 = 0;
            else if (b2 > 255) b2 = 255;

            // Dump to the source pixel array
            pixels[p] = 0xff000000 | r2 << 16 | g2 << 8 | b2;
        }

        // Create output bitmap
        Bitmap bmOut = null;
        try {
            // The output has the same size and config as the source. If creation throws, null is
            // returned.
            bmOut = Bitmap.createBitmap(w, h, bm.getConfig());

        }catch(Exception e){

            return null;

        }




// A setPixels failure is caught, and the unfilled bitmap is returned.
try {
    // Pass the updated pixel array to output
    bmOut.setPixels(pixels, 0, w, 0, 0, w, h);
} catch(Exception e){

}
        return bmOut;
    }
}
