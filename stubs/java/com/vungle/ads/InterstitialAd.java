// Stand-in for the Vungle SDK class com.vungle.ads.InterstitialAd, written for this project (not the real SDK class).
package com.vungle.ads;

import android.content.Context;

/** Full-screen ad. play() delivers onAdStart, onAdImpression, onAdClicked, onAdEnd in that order. */
public class InterstitialAd extends BaseAd {

    public InterstitialAd(Context context, String placementId, AdConfig adConfig) {
        super(context, placementId, adConfig);
    }

    public InterstitialAdListener getAdListener() {
        return (InterstitialAdListener) listener;
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.listener = adListener;
    }

    /** Plays the loaded ad; without one it reports onAdFailedToPlay. */
    public void play() {
        playAd();
    }

    /** Same as {@link #play()}; the context is not used by the stand-in. */
    public void play(Context context) {
        playAd();
    }
}
