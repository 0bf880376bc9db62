// Stand-in for the Amazon APS SDK class com.amazon.device.ads.DTBAdView, written for this project (not the real SDK).
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * A banner view that renders a bid. fetchAd answers onAdLoaded / onAdFailed later on the main
 * looper; once loaded, the first attachment to a window fires onImpressionFired and each
 * performClick fires onAdClicked.
 */
public class DTBAdView extends FrameLayout {
    private final DTBAdBannerListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean loaded;
    private boolean impressionFired;
    private boolean destroyed;

    public DTBAdView(Context context, DTBAdBannerListener listener) {
        super(context);
        this.listener = listener;
    }

    /** Renders the bid; a blank bid info answers onAdFailed. */
    public void fetchAd(String bidInfo) {
        final boolean blank = bidInfo == null || bidInfo.trim().isEmpty();
        mainHandler.post(() -> {
            if (destroyed) {
                return;
            }
            if (blank) {
                if (listener != null) {
                    listener.onAdFailed(this);
                }
                return;
            }
            loaded = true;
            if (listener != null) {
                listener.onAdLoaded(this);
            }
            if (isAttachedToWindow()) {
                fireImpression();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded) {
            fireImpression();
        }
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (loaded && !destroyed) {
            if (listener != null) {
                listener.onAdClicked(this);
            }
            return true;
        }
        return handled;
    }

    /** Stops all further events. */
    public void destroy() {
        destroyed = true;
        loaded = false;
        mainHandler.removeCallbacksAndMessages(null);
    }

    private void fireImpression() {
        if (impressionFired || destroyed) {
            return;
        }
        impressionFired = true;
        if (listener != null) {
            listener.onImpressionFired(this);
        }
    }
}
