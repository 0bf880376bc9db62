// Stand-in for the AppLovin MAX SDK class com.applovin.mediation.ads.MaxInterstitialAd, written for this project (not the real SDK).
package com.applovin.mediation.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

/**
 * A full-screen MAX interstitial. A load answers later on the main looper; isReady() is true
 * from a successful load until the ad is shown. Showing plays displayed, clicked and hidden
 * through the listener, in that order, on the main looper.
 */
public class MaxInterstitialAd {
    private final String adUnitId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private MaxAdListener listener;
    private MaxAd loadedAd;

    public MaxInterstitialAd(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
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

    /** Releases the loaded ad and the listener: the ad is no longer ready and reports nothing more. */
    public void destroy() {
        loadedAd = null;
        listener = null;
    }

    public boolean isReady() {
        return loadedAd != null;
    }

    public void showAd(Activity activity) {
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
            listener.onAdHidden(ad);
        });
    }
}
