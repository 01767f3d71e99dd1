package com;

import android.graphics.Bitmap;

/**
 * Holds the rendered text of the latest text sticker.
 */
public final class TextBitmapHolder {
    public static Bitmap bitmap;
}
