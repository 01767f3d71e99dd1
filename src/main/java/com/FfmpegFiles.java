package com;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

/**
 * Where the app keeps its files: the ffmpeg binary in the private files folder, and the edited
 * photos, the videos and the generated frames in its folder on external storage.
 */
public final class FfmpegFiles {

    public static final File dir = new File(Environment.getExternalStorageDirectory(), "VideoMakerWithMusic");
    public static final File imageDir = new File(dir, "Images");
    public static final File outputDirectory = new File(dir, "Videos");
    /**
     * Hidden, so the frames are never gathered as the user's photos.
     */
    static final File framesDir = new File(dir, ".frames");
    /**
     * The chosen frame overlay as written for the video.
     */
    public static final File frameOverlay = new File(framesDir, "frame.png");

    public static String getBinaryPath(Context context) {
        return new File(context.getFilesDir(), "ffmpeg").getAbsolutePath();
    }

    /**
     * The file's SHA-1 as lower-case hex, or null when it can't be read.
     */
    public static String computeHash(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) digest.update(buffer, 0, n);
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Copies the asset to dest; false when that fails.
     */
    public static boolean extract(Context context, String dest, String asset) {
        File target = new File(dest);
        target.getParentFile().mkdirs();
        try (InputStream in = context.getAssets().open(asset); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static File frameDirectory(String theme, int pair) {
        File frames = new File(new File(framesDir, theme), String.valueOf(pair));
        frames.mkdirs();
        return frames;
    }

    public static void clearTheme(String theme) {
        delete(new File(framesDir, theme));
    }

    /**
     * Drops what was derived from the frames but belongs to no theme: the overlay written for the
     * video.
     */
    public static void clearAll() {
        reset(frameOverlay);
    }

    public static void reset(File file) {
        delete(file);
    }

    static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) delete(child);
        file.delete();
    }
}
