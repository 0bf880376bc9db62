// Stand-in for the Vungle SDK class com.vungle.ads.RewardedAd, written for this project (not the real SDK class).
package com.vungle.ads;

import android.content.Context;

/**
 * Rewarded full-screen ad. play() delivers onAdStart, onAdImpression, onAdClicked, onAdRewarded,
 * onAdEnd in that order.
 */
public class RewardedAd extends BaseAd {

    public RewardedAd(Context context, String placementId, AdConfig adConfig) {
        super(context, placementId, adConfig);
    }

    public RewardedAdListener getAdListener() {
        return (RewardedAdListener) listener;
    }

    public void setAdListener(RewardedAdListener adListener) {
        this.listener = adListener;
    }

    /** Plays the loaded ad; without one it reports onAdFailedToPlay. */
    public void play() {
        playAd();
    }

    @Override
    void reward() {
        RewardedAdListener l = getAdListener();
        if (l != null) {
            l.onAdRewarded(this);
        }
    }
}
