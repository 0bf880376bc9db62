// Stand-in for the AppLovin MAX SDK class com.applovin.mediation.ads.MaxRewardedAd, written for this project (not the real SDK).
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

/**
 * A full-screen MAX rewarded ad. getInstance returns a fresh ad object for the unit. A load
 * answers later on the main looper; isReady() is true from a successful load until the ad is
 * shown. Showing plays displayed, clicked, rewarded and hidden through the listener, in that
 * order, on the main looper.
 */
public class MaxRewardedAd {
    private static final int REWARD_AMOUNT = 10;

    private final String adUnitId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private MaxRewardedAdListener listener;
    private MaxAd loadedAd;

    private MaxRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        return new MaxRewardedAd(adUnitId);
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        mainHandler.post(() -> {
            if (adUnitId == null || adUnitId.trim().isEmpty()) {
                loadedAd = null;
                if (listener != null) {
                    listener.onAdLoadFailed(adUnitId == null ? "" : adUnitId,
                            new MaxError(-1, "Ad unit id is blank"));
                }
                return;
            }
            loadedAd = new MaxAd(adUnitId);
            if (listener != null) {
                listener.onAdLoaded(loadedAd);
            }
        });
    }

    public boolean isReady() {
        return loadedAd != null;
    }

    public void showAd() {
        final MaxAd ad = loadedAd;
        loadedAd = null;
        mainHandler.post(() -> {
            if (listener == null) {
                return;
            }
            if (ad == null) {
                listener.onAdDisplayFailed(new MaxAd(adUnitId), new MaxError(-23, "Ad is not ready"));
                return;
            }
            listener.onAdDisplayed(ad);
            listener.onAdClicked(ad);
            listener.onUserRewarded(ad, new MaxReward(REWARD_AMOUNT));
            listener.onAdHidden(ad);
        });
    }
}
