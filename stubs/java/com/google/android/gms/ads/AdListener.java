// Stand-in for the Google Mobile Ads SDK class AdListener, written for this project (not the real SDK).
package com.google.android.gms.ads;

/**
 * Receives the events of a banner view or an AdLoader. Every method does nothing unless overridden.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdImpression() {
    }

    public void onAdClicked() {
    }
}
