// Stand-in for the Meta Audience Network interface com.facebook.ads.InterstitialAdListener, written for this project (not the real SDK).
package com.facebook.ads;

/** Events of an {@link InterstitialAd}, delivered on the main looper. */
public interface InterstitialAdListener {
    void onAdLoaded(Ad ad);

    void onError(Ad ad, AdError error);

    void onInterstitialDisplayed(Ad ad);

    void onLoggingImpression(Ad ad);

    void onAdClicked(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
