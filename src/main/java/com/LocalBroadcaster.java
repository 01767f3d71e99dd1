/*
 * Keeps one instance tied to the application context. It owns the ImageRequestManager handed out
 * by both static getters and sends the frames-done broadcast.
 */
package com;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * One per app: tells the preview that frame generation has ended, and owns the image loader
 * whose decoded frames the preview shows.
 */
public final class LocalBroadcaster {

    /**
     * Receivers register for this action with LocalBroadcastManager; the broadcast stays inside
     * the app's process.
     */
    public static final String ACTION_FRAMES_DONE = "com.dream.videomakerwithmusic.FRAMES_DONE";
    private static LocalBroadcaster instance;
    private final Context context;
    private final ImageRequestManager requestManager;

    private LocalBroadcaster(Context context) {
        this.context = context.getApplicationContext();
        requestManager = new ImageRequestManager(this.context);
    }

    public static synchronized LocalBroadcaster getInstance(Context context) {
        // The contexts are compared by identity. A rebuilt instance brings a new
        // ImageRequestManager with an empty cache.
        if (instance == null || instance.context != context.getApplicationContext())
            instance = new LocalBroadcaster(context);
        return instance;
    }

    public static ImageRequestManager getRequestManager(Activity activity) {
        return getInstance(activity).requestManager;
    }

    public static ImageRequestManager getApplicationRequestManager(Context context) {
        return getInstance(context).requestManager;
    }

    /**
     * Drops the cached images.
     */
    public void clear() {
        requestManager.clear();
    }

    public void send() {
        // Sent through the application context, so no activity needs to be alive.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_FRAMES_DONE));
    }
}
