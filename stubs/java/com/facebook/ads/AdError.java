// Stand-in for the Audience Network ad SDK: no network, no real ads.
package com.facebook.ads;

/**
 * Why an ad failed to load. The stand-in never fails, so none is ever made.
 */
public final class AdError {
}
