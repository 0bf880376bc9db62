// Stand-in for the Google Mobile Ads SDK class AdManagerInterstitialAdLoadCallback, written for this project (not the real SDK).
package com.google.android.gms.ads.admanager;

import com.google.android.gms.ads.LoadAdError;

/** Told how an Ad Manager interstitial load ended. Both methods do nothing unless overridden. */
public abstract class AdManagerInterstitialAdLoadCallback {
    public void onAdLoaded(AdManagerInterstitialAd ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
