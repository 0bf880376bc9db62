// Stand-in for the Google Mobile Ads SDK class RewardedAdLoadCallback, written for this project (not the real SDK).
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

/** Told how a rewarded ad load ended. Both methods do nothing unless overridden. */
public abstract class RewardedAdLoadCallback {
    public void onAdLoaded(RewardedAd ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
