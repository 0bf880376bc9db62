// Stand-in for the Amazon APS SDK class com.amazon.device.ads.DTBAdInterstitial, written for this project (not the real SDK).
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A full-screen ad that renders a bid. fetchAd answers onAdLoaded(null) / onAdFailed(null) later
 * on the main looper; show() then plays onAdOpen, onImpressionFired, onAdClicked, onAdClosed, in
 * that order, later on the main looper. An ad shows once.
 */
public class DTBAdInterstitial {
    private final DTBAdInterstitialListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean loaded;

    public DTBAdInterstitial(Context context, DTBAdInterstitialListener listener) {
        this.listener = listener;
    }

    /** Renders the bid; a blank bid info answers onAdFailed. */
    public void fetchAd(String bidInfo) {
        final boolean blank = bidInfo == null || bidInfo.trim().isEmpty();
        mainHandler.post(() -> {
            if (listener == null) {
                loaded = !blank;
            } else if (blank) {
                listener.onAdFailed(null);
            } else {
                loaded = true;
                listener.onAdLoaded(null);
            }
        });
    }

    /** Shows the loaded ad; does nothing when no ad is loaded. */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        mainHandler.post(() -> {
            if (listener == null) {
                return;
            }
            listener.onAdOpen(null);
            listener.onImpressionFired(null);
            listener.onAdClicked(null);
            listener.onAdClosed(null);
        });
    }
}
