/*
 * Lists the slideshow themes, each pairing a thumbnail drawable with the transition overlays its
 * image pairs cycle through. MIX takes every overlay Transitions.Overlay declares, in declaration
 * order.
 */
package com;

import com.dream.videomakerwithmusic.R;

import java.util.Arrays;
import java.util.List;

/**
 * The looks of a slideshow: the transitions its image pairs cycle through.
 */
public enum Theme {
    SLIDE(R.drawable.theme_slide, Transitions.Overlay.WIPE_RIGHT, Transitions.Overlay.WIPE_DOWN),
    CIRCLE(R.drawable.theme_circle, Transitions.Overlay.CIRCLE, Transitions.Overlay.SQUARE),
    BARS(R.drawable.theme_bars, Transitions.Overlay.BARS, Transitions.Overlay.WIPE_RIGHT),
    MIX(R.drawable.theme_mix, Transitions.Overlay.values());

    private final int id;
    private final List<Transitions.Overlay> overlays;

    Theme(int id, Transitions.Overlay... overlays) {
        this.id = id;
        // Arrays.asList returns a fixed-size list backed by the varargs array, so add or remove on
        // getOverlays() throws.
        this.overlays = Arrays.asList(overlays);
    }

    /**
     * The thumbnail drawable.
     */
    public int getId() {
        return id;
    }

    public List<Transitions.Overlay> getOverlays() {
        return overlays;
    }
}
