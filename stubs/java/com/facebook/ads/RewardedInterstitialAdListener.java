// Stand-in for the Meta Audience Network interface com.facebook.ads.RewardedInterstitialAdListener, written for this project (not the real SDK).
package com.facebook.ads;

/** Events of a {@link RewardedInterstitialAd}, delivered on the main looper. */
public interface RewardedInterstitialAdListener {
    void onAdLoaded(Ad ad);

    void onError(Ad ad, AdError error);

    void onLoggingImpression(Ad ad);

    void onAdClicked(Ad ad);

    void onRewardedInterstitialCompleted();

    void onRewardedInterstitialClosed();
}
