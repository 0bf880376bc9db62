// Stand-in for the AppLovin MAX SDK class com.applovin.mediation.ads.MaxAdView, written for this project (not the real SDK).
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

/**
 * A banner-type MAX ad shown as a view. A load answers later on the main looper. Once an ad is
 * loaded, the view reports onAdDisplayed when it is (or already was) attached to a window, once
 * per loaded ad, and onAdClicked on every performClick(). After destroy() nothing more is reported.
 */
public class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private final MaxAdFormat adFormat;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private MaxAdViewAdListener listener;
    private MaxAd loadedAd;
    private boolean displayReported;
    private boolean destroyed;

    public MaxAdView(String adUnitId, MaxAdFormat adFormat, Context context) {
        super(context);
        this.adUnitId = adUnitId;
        this.adFormat = adFormat;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (destroyed) {
            return;
        }
        mainHandler.post(() -> {
            if (destroyed) {
                return;
            }
            if (adUnitId == null || adUnitId.trim().isEmpty() || adFormat == null) {
                if (listener != null) {
                    listener.onAdLoadFailed(adUnitId == null ? "" : adUnitId,
                            new MaxError(-1, "Ad unit id is blank or format missing"));
                }
                return;
            }
            loadedAd = new MaxAd(adUnitId);
            displayReported = false;
            if (listener != null) {
                listener.onAdLoaded(loadedAd);
            }
            reportDisplayIfVisible();
        });
    }

    public void destroy() {
        destroyed = true;
        loadedAd = null;
        listener = null;
        mainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        reportDisplayIfVisible();
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (!destroyed && loadedAd != null && listener != null) {
            listener.onAdClicked(loadedAd);
        }
        return true;
    }

    private void reportDisplayIfVisible() {
        if (destroyed || loadedAd == null || displayReported || !isAttachedToWindow()) {
            return;
        }
        displayReported = true;
        if (listener != null) {
            listener.onAdDisplayed(loadedAd);
        }
    }
}
