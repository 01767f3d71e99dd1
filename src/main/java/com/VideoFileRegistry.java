/*
 * Appends to the shared videoPaths list the absolute paths of the video files directly inside one
 * directory, newest first.
 */
package com;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The paths of the finished videos, newest first.
 */
public final class VideoFileRegistry {

    public static final ArrayList<String> videoPaths = new ArrayList<>();

    /**
     * Adds the video files found in dir.
     */
    public static void scanDirectory(File dir) {
        File[] files = dir.listFiles();
        // listFiles returns null when dir is missing or is not a directory, and nothing is added
        // then.
        if (files == null) return;
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // The arguments are swapped for descending order, so a file modified at 200 sorts
                // before one modified at 100.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        for (File file : files) {
            if (file.isFile() && file.getName().toLowerCase().matches(".*\\.(mp4|3gp|mkv|webm|mov)")) {
                videoPaths.add(file.getAbsolutePath());
            }
        }
    }
}
