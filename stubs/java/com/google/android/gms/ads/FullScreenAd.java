// Shared part of this project's stand-ins for the Google Mobile Ads full-screen formats
// (InterstitialAd, AppOpenAd, RewardedAd, RewardedInterstitialAd); the real SDK has no such class.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import java.util.function.Consumer;

/**
 * A loaded full-screen ad. Showing plays the whole ad at once through the callback and listeners
 * set at each step: showed, impression, one paid event, click, the reward where the format has
 * one, dismissed. A second show fails.
 */
public abstract class FullScreenAd {
    private final String adUnitId;
    private FullScreenContentCallback fullScreenContentCallback;
    private OnPaidEventListener onPaidEventListener;
    private boolean shown;

    protected FullScreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Answers later on the main looper: onLoaded for a non-blank ad unit ID, else an invalid-request error. */
    protected static void loadLater(String adUnitId, Runnable onLoaded, Consumer<LoadAdError> onFailed) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.trim().isEmpty()) {
                onFailed.accept(new LoadAdError(
                        AdRequest.ERROR_CODE_INVALID_REQUEST, "Invalid ad unit ID", "com.google.android.gms.ads"));
            } else {
                onLoaded.run();
            }
        });
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback fullScreenContentCallback) {
        this.fullScreenContentCallback = fullScreenContentCallback;
    }

    public OnPaidEventListener getOnPaidEventListener() {
        return onPaidEventListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener onPaidEventListener) {
        this.onPaidEventListener = onPaidEventListener;
    }

    /** Plays the ad; reward is null for formats without one. */
    protected void play(Runnable reward) {
        if (shown) {
            if (fullScreenContentCallback != null) {
                fullScreenContentCallback.onAdFailedToShowFullScreenContent(
                        new AdError(1, "The ad has already been shown.", "com.google.android.gms.ads"));
            }
            return;
        }
        shown = true;
        if (fullScreenContentCallback != null) {
            fullScreenContentCallback.onAdShowedFullScreenContent();
        }
        if (fullScreenContentCallback != null) {
            fullScreenContentCallback.onAdImpression();
        }
        // Read only now, because callers set the paid listener inside onAdImpression.
        if (onPaidEventListener != null) {
            onPaidEventListener.onPaidEvent(new AdValue(1, "USD", adUnitId.length() * 1000L));
        }
        if (fullScreenContentCallback != null) {
            fullScreenContentCallback.onAdClicked();
        }
        if (reward != null) {
            reward.run();
        }
        if (fullScreenContentCallback != null) {
            fullScreenContentCallback.onAdDismissedFullScreenContent();
        }
    }
}
