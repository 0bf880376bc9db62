// Stand-in for the Google Mobile Ads SDK class AdManagerInterstitialAd, written for this project (not the real SDK).
package com.google.android.gms.ads.admanager;

import android.content.Context;
import com.google.android.gms.ads.interstitial.InterstitialAd;

/** An Ad Manager interstitial; it shows like InterstitialAd. */
public class AdManagerInterstitialAd extends InterstitialAd {
    protected AdManagerInterstitialAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdManagerAdRequest request,
            AdManagerInterstitialAdLoadCallback callback) {
        loadLater(adUnitId, () -> callback.onAdLoaded(new AdManagerInterstitialAd(adUnitId)), callback::onAdFailedToLoad);
    }
}
