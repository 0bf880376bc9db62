// Stand-in for the Google Mobile Ads SDK class FullScreenContentCallback, written for this project (not the real SDK).
package com.google.android.gms.ads;

/**
 * Receives the events of a full-screen ad while it is shown. Every method does nothing unless
 * overridden.
 */
public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdImpression() {
    }

    public void onAdClicked() {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
