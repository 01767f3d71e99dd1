package com;

/**
 * One image on the device. selectionNumber is its place in the selection, counted from 1; 0 means
 * not selected.
 */
public final class ImageItem {
    public String imagePath;
    public int selectionNumber = 0;
}
