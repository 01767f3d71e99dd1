package com;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

/**
 * Preset colour looks for the preview. Each one is a colour filter on the ImageView, so it is
 * also drawn when the container around the preview is captured.
 */
public final class ImageEffects {

    // The 20 values are a 4x5 ColorMatrix: rows R, G, B, A; columns R, G, B, A, offset.
    private static void apply(ImageView view, float... m) {
        view.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(m)));
    }

    // Original
    public static void applyEffect0(ImageView view) {
        view.clearColorFilter();
    }

    // Greyscale
    public static void applyEffect1(ImageView view) {
        apply(view,
                0.299f, 0.587f, 0.114f, 0, 0,
                0.299f, 0.587f, 0.114f, 0, 0,
                0.299f, 0.587f, 0.114f, 0, 0,
                0, 0, 0, 1, 0);
    }

    // Sepia
    public static void applyEffect2(ImageView view) {
        apply(view,
                0.393f, 0.769f, 0.189f, 0, 0,
                0.349f, 0.686f, 0.168f, 0, 0,
                0.272f, 0.534f, 0.131f, 0, 0,
                0, 0, 0, 1, 0);
    }

    // Negative
    public static void applyEffect3(ImageView view) {
        apply(view,
                -1, 0, 0, 0, 255,
                0, -1, 0, 0, 255,
                0, 0, -1, 0, 255,
                0, 0, 0, 1, 0);
    }

    // Warm
    public static void applyEffect4(ImageView view) {
        apply(view,
                1.2f, 0, 0, 0, 15,
                0, 1.05f, 0, 0, 5,
                0, 0, 0.8f, 0, 0,
                0, 0, 0, 1, 0);
    }

    // Cool
    public static void applyEffect5(ImageView view) {
        apply(view,
                0.8f, 0, 0, 0, 0,
                0, 1.05f, 0, 0, 5,
                0, 0, 1.2f, 0, 15,
                0, 0, 0, 1, 0);
    }

    // High contrast
    public static void applyEffect6(ImageView view) {
        apply(view,
                1.6f, 0, 0, 0, -76.5f,
                0, 1.6f, 0, 0, -76.5f,
                0, 0, 1.6f, 0, -76.5f,
                0, 0, 0, 1, 0);
    }

    // Faded
    public static void applyEffect7(ImageView view) {
        apply(view,
                0.7f, 0, 0, 0, 50,
                0, 0.7f, 0, 0, 50,
                0, 0, 0.7f, 0, 50,
                0, 0, 0, 1, 0);
    }

    // Vintage: a faded sepia with a yellow cast
    public static void applyEffect8(ImageView view) {
        apply(view,
                0.5f, 0.5f, 0.1f, 0, 30,
                0.3f, 0.6f, 0.1f, 0, 20,
                0.2f, 0.3f, 0.3f, 0, 10,
                0, 0, 0, 1, 0);
    }

    // Red and blue swapped
    public static void applyEffect9(ImageView view) {
        apply(view,
                0, 0, 1, 0, 0,
                0, 1, 0, 0, 0,
                1, 0, 0, 0, 0,
                0, 0, 0, 1, 0);
    }

    // Channels rotated: R takes G, G takes B, B takes R
    public static void applyEffect10(ImageView view) {
        apply(view,
                0, 1, 0, 0, 0,
                0, 0, 1, 0, 0,
                1, 0, 0, 0, 0,
                0, 0, 0, 1, 0);
    }

    // Channels rotated the other way: R takes B, G takes R, B takes G
    public static void applyEffect11(ImageView view) {
        apply(view,
                0, 0, 1, 0, 0,
                1, 0, 0, 0, 0,
                0, 1, 0, 0, 0,
                0, 0, 0, 1, 0);
    }

    // Red tint
    public static void applyEffect12(ImageView view) {
        apply(view,
                1, 0, 0, 0, 70,
                0, 0.8f, 0, 0, 0,
                0, 0, 0.8f, 0, 0,
                0, 0, 0, 1, 0);
    }

    // Green tint
    public static void applyEffect13(ImageView view) {
        apply(view,
                0.8f, 0, 0, 0, 0,
                0, 1, 0, 0, 70,
                0, 0, 0.8f, 0, 0,
                0, 0, 0, 1, 0);
    }

    // Blue tint
    public static void applyEffect14(ImageView view) {
        apply(view,
                0.8f, 0, 0, 0, 0,
                0, 0.8f, 0, 0, 0,
                0, 0, 1, 0, 70,
                0, 0, 0, 1, 0);
    }

    // Purple tint
    public static void applyEffect15(ImageView view) {
        apply(view,
                1, 0, 0, 0, 50,
                0, 0.7f, 0, 0, 0,
                0, 0, 1, 0, 60,
                0, 0, 0, 1, 0);
    }

    // Bright
    public static void applyEffect16(ImageView view) {
        apply(view,
                1.1f, 0, 0, 0, 50,
                0, 1.1f, 0, 0, 50,
                0, 0, 1.1f, 0, 50,
                0, 0, 0, 1, 0);
    }

    // Dark
    public static void applyEffect17(ImageView view) {
        apply(view,
                0.6f, 0, 0, 0, 0,
                0, 0.6f, 0, 0, 0,
                0, 0, 0.6f, 0, 0,
                0, 0, 0, 1, 0);
    }

    // Hard black and white: greyscale with doubled contrast
    public static void applyEffect18(ImageView view) {
        apply(view,
                0.6f, 1.17f, 0.23f, 0, -127.5f,
                0.6f, 1.17f, 0.23f, 0, -127.5f,
                0.6f, 1.17f, 0.23f, 0, -127.5f,
                0, 0, 0, 1, 0);
    }
}
