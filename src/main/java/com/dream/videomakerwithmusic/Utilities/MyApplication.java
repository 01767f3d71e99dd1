/*
 * Holds the app's shared static state. It scans external storage into a flat image path list and a
 * per-folder map, and tracks the current folder and an ordered selection whose items carry 1-based
 * numbers. It also keeps the theme (saved in default SharedPreferences, restored in onCreate), the
 * selected frame, the music path, the generated frames and the progress listener. The folder
 * getters return nothing until attachActivity has scanned.
 */
package com.dream.videomakerwithmusic.Utilities;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.FfmpegFiles;
import com.ImageItem;
import com.ProgressListener;
import com.Theme;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The app's shared state: the device's images by folder, the selection, the chosen theme, frame
 * and music, the generated frames and the progress listener.
 */
public class MyApplication extends Application {

    private static final String THEME_PREFERENCE = "selected_theme";
    private static MyApplication instance;

    public static final ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * Keyed by parent directory path; LinkedHashMap keeps discovery order, so the first key is the
     * first folder found.
     */
    private static final LinkedHashMap<String, ArrayList<ImageItem>> folders = new LinkedHashMap<>();
    private static String currentFolder = "";
    private static final ArrayList<ImageItem> selectedImages = new ArrayList<>();
    public static int lastPosition;
    /**
     * Set when the selection changed after the frames were made.
     */
    public static boolean dirty;
    public static boolean permissionPending;

    public static Theme currentTheme = Theme.values()[0];
    private static int selectedFrame = -1;
    public static final ArrayList<ImageItem> pendingItems = new ArrayList<>();
    /**
     * Each call on the list is synchronized; code that copies or iterates it takes its lock, as
     * CreateVideoService does.
     */
    public static final List<String> generatedFrames = Collections.synchronizedList(new ArrayList<String>());
    public static volatile boolean isCancelled;
    public static volatile int pendingIndex = Integer.MAX_VALUE;
    public volatile boolean isPaused;
    public static int screenWidth;
    public static int screenHeight;
    /**
     * The chosen music file, or null for none.
     */
    public static String audioPath;
    private static ProgressListener progressListener;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The default passed in is currentTheme's own name, so with nothing saved the loop keeps
        // the first theme. A saved name that matches no constant also leaves it unchanged.
        String saved = getSelectedTheme(this);
        for (Theme theme : Theme.values()) {
            if (theme.toString().equals(saved)) currentTheme = theme;
        }
    }

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * Gathers the images on external storage, grouped by their folder. Hidden folders, such as
     * the generated frames', are left out. An image in the selection stays that selected item.
     */
    public void attachActivity(Activity activity) {
        imagePaths.clear();
        folders.clear();
        gather(Environment.getExternalStorageDirectory());
        // If the current folder has vanished or was never set, the first folder found becomes
        // current, or "" when storage held no images.
        if (!folders.containsKey(currentFolder)) {
            currentFolder = folders.isEmpty() ? "" : folders.keySet().iterator().next();
        }
    }

    private static void gather(File dir) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            // Names starting with a dot are skipped before the directory check, so hidden
            // directories are never searched.
            if (file.getName().startsWith(".")) continue;
            if (file.isDirectory()) {
                gather(file);
            } else if (file.getName().toLowerCase().matches(".*\\.(jpe?g|png|webp|bmp)")) {
                ImageItem item = new ImageItem();
                item.imagePath = file.getAbsolutePath();
                // Reusing the selected object keeps its selectionNumber, so a rescan still shows
                // the selection.
                for (ImageItem selected : selectedImages) if (item.imagePath.equals(selected.imagePath)) item = selected;
                imagePaths.add(item.imagePath);
                String folder = file.getParent();
                if (!folders.containsKey(folder)) folders.put(folder, new ArrayList<ImageItem>());
                folders.get(folder).add(item);
            }
        }
    }

    public static ArrayList<String> getFolderNames() {
        return new ArrayList<>(folders.keySet());
    }

    public static String getCurrentFolder() {
        return currentFolder;
    }

    public static void setCurrentFolder(String folder) {
        currentFolder = folder;
    }

    public static ArrayList<ImageItem> getImagesInFolder(String folder) {
        ArrayList<ImageItem> images = folders.get(folder);
        // An unknown folder gets a fresh empty list rather than null, and adding to that list
        // changes nothing stored.
        return images != null ? images : new ArrayList<ImageItem>();
    }

    public static ArrayList<ImageItem> getSelectedImagesList() {
        return selectedImages;
    }

    /**
     * Selects the image as the last one, or unselects it and renumbers the rest.
     */
    public static void toggleImage(ImageItem item) {
        // selectionNumber 0 marks an unselected item. A newly selected item gets the new list
        // size, for example 3 when it is the third selected.
        if (item.selectionNumber == 0) {
            selectedImages.add(item);
            item.selectionNumber = selectedImages.size();
        } else {
            removeImageAt(selectedImages.indexOf(item));
        }
    }

    public static void removeImageAt(int index) {
        // For example, removing index 0 from A1, B2, C3 sets A to 0 and renumbers B to 1 and C to
        // 2.
        selectedImages.remove(index).selectionNumber = 0;
        for (int i = 0; i < selectedImages.size(); i++) {
            selectedImages.get(i).selectionNumber = i + 1;
        }
    }

    /**
     * Deletes the edited photos.
     */
    public void clearTempFiles(Context context) {
        File[] files = FfmpegFiles.imageDir.listFiles();
        // Only entries directly in imageDir are deleted. File.delete fails on non-empty
        // subdirectories, and its result is ignored.
        if (files != null) for (File file : files) file.delete();
    }

    public static void saveThemePreference(Context context, String name) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(THEME_PREFERENCE, name).apply();
    }

    public static String getSelectedTheme(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(THEME_PREFERENCE, currentTheme.toString());
    }

    public static int getSelectedFrame() {
        return selectedFrame;
    }

    public static void setSelectedFrame(int frame) {
        selectedFrame = frame;
    }

    public static void resetState() {
        generatedFrames.clear();
        isCancelled = false;
        pendingIndex = Integer.MAX_VALUE;
    }

    public ProgressListener getProgressListener() {
        return progressListener;
    }

    public static void setProgressListener(ProgressListener listener) {
        progressListener = listener;
    }

    public static boolean isServiceRunning(Context context, Class<?> service) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Matches by class name among the running services the ActivityManager reports.
            if (service.getName().equals(info.service.getClassName())) return true;
        }
        return false;
    }
}
