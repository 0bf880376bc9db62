// Stand-in for the Vungle SDK listener type com.vungle.ads.InterstitialAdListener, written for this project (not the real SDK type).
package com.vungle.ads;

/** Listener for an {@link InterstitialAd}; it adds nothing to {@link BaseAdListener}. */
public interface InterstitialAdListener extends BaseAdListener {
}
