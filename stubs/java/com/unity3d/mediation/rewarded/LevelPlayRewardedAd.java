// Stand-in for the Unity LevelPlay SDK class com.unity3d.mediation.rewarded.LevelPlayRewardedAd, written for this project (not the real SDK).
package com.unity3d.mediation.rewarded;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;

/**
 * A full-screen LevelPlay rewarded ad. A load answers later on the main looper; the ad is ready
 * from a successful load until it is shown. Showing plays displayed, clicked, rewarded and
 * closed through the listener, in that order, on the main looper; showing an ad that is not
 * ready reports onAdDisplayFailed instead.
 */
public class LevelPlayRewardedAd {
    private static final int REWARD_AMOUNT = 10;

    private final String adUnitId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private LevelPlayRewardedAdListener listener;
    private LevelPlayAdInfo loadedAdInfo;

    public LevelPlayRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setListener(LevelPlayRewardedAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        mainHandler.post(() -> {
            if (adUnitId == null || adUnitId.trim().isEmpty()) {
                loadedAdInfo = null;
                if (listener != null) {
                    listener.onAdLoadFailed(new LevelPlayAdError(1001, "Ad unit id is blank"));
                }
                return;
            }
            loadedAdInfo = new LevelPlayAdInfo(adUnitId);
            if (listener != null) {
                listener.onAdLoaded(loadedAdInfo);
            }
        });
    }

    public void showAd(Activity activity) {
        showAd(activity, null);
    }

    /** The placement name only labels the show; it does not change what is played. */
    public void showAd(Activity activity, String placementName) {
        final LevelPlayAdInfo adInfo = loadedAdInfo;
        loadedAdInfo = null;
        mainHandler.post(() -> {
            if (listener == null) {
                return;
            }
            if (adInfo == null) {
                listener.onAdDisplayFailed(new LevelPlayAdError(1002, "Ad is not ready"),
                        new LevelPlayAdInfo(adUnitId));
                return;
            }
            listener.onAdDisplayed(adInfo);
            listener.onAdClicked(adInfo);
            listener.onAdRewarded(new LevelPlayReward(REWARD_AMOUNT), adInfo);
            listener.onAdClosed(adInfo);
        });
    }
}
