// Stand-in for the Google Mobile Ads SDK class RewardedInterstitialAdLoadCallback, written for this project (not the real SDK).
package com.google.android.gms.ads.rewardedinterstitial;

import com.google.android.gms.ads.LoadAdError;

/** Told how a rewarded interstitial load ended. Both methods do nothing unless overridden. */
public abstract class RewardedInterstitialAdLoadCallback {
    public void onAdLoaded(RewardedInterstitialAd ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
