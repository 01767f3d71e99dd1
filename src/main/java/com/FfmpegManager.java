/*
 * Lazily creates one shared instance holding the application context and a slot for an install
 * task.
 */
package com;

import android.content.Context;

public final class FfmpegManager {

    public final Context appContext;
    private long nextCheckTime = Long.MAX_VALUE;
    private static FfmpegManager instance = null;

    private FfmpegManager(Context context) {
        // Keeps the application context, so no activity is retained by the singleton.
        appContext = context.getApplicationContext();
    }

    public static FfmpegManager getInstance(Context context) {
        if (instance == null)
            instance = new FfmpegManager(context);
        return instance;
    }

    public FfmpegInstallTask installTask;
}
