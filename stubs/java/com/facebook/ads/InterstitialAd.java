// Stand-in for the Audience Network ad SDK: no network, no real ads.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Full-screen ad. loadAd() makes it loaded on the next main-thread pass; show() reports it
 * displayed (no UI) and uses it up; destroy() unloads it.
 */
public final class InterstitialAd implements Ad {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private InterstitialAdListener listener;
    private boolean loaded;

    private final Runnable loadDone = new Runnable() {
        @Override
        public void run() {
            loaded = true;
            if (listener != null) listener.onAdLoaded(InterstitialAd.this);
        }
    };

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        handler.post(loadDone);
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /**
     * Returns false when no ad is loaded. Otherwise the ad counts as shown, so it is no longer
     * loaded.
     */
    public boolean show() {
        if (!loaded) return false;
        loaded = false;
        if (listener != null) listener.onInterstitialDisplayed(this);
        return true;
    }

    public void destroy() {
        handler.removeCallbacks(loadDone);
        loaded = false;
    }
}
