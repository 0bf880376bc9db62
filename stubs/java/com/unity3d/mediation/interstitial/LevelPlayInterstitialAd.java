// Stand-in for the Unity LevelPlay SDK class com.unity3d.mediation.interstitial.LevelPlayInterstitialAd, written for this project (not the real SDK).
package com.unity3d.mediation.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;

/**
 * A full-screen LevelPlay interstitial. A load answers later on the main looper; isAdReady() is
 * true from a successful load until the ad is shown. Showing plays displayed, clicked and closed
 * through the listener, in that order, on the main looper.
 */
public class LevelPlayInterstitialAd {
    private final String adUnitId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private LevelPlayInterstitialAdListener listener;
    private LevelPlayAdInfo loadedAdInfo;

    public LevelPlayInterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setListener(LevelPlayInterstitialAdListener listener) {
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

    public boolean isAdReady() {
        return loadedAdInfo != null;
    }

    public void showAd(Activity activity) {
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
            listener.onAdClosed(adInfo);
        });
    }
}
