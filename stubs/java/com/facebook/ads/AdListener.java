// Stand-in for the Audience Network ad SDK: no network, no real ads.
package com.facebook.ads;

/**
 * Callbacks of an ad, called on the main thread.
 */
public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
