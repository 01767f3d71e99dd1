// Stand-in for the Audience Network ad SDK: no network, no real ads.
package com.facebook.ads;

/**
 * An ad, as handed back to listeners. Both ad classes implement it.
 */
public interface Ad {
}
