// Stand-in for the Google Mobile Ads SDK class BaseAdView, written for this project (not the real SDK).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * A banner view. A load answers later on the main looper through the AdListener. Once loaded and
 * attached to a window, the view reports one impression to its AdListener and then one paid event
 * to its OnPaidEventListener, both read at that moment. performClick reports a click on a loaded
 * view. After destroy the view reports nothing more.
 */
public abstract class BaseAdView extends FrameLayout {
    private String adUnitId;
    private AdListener adListener;
    private OnPaidEventListener onPaidEventListener;
    private boolean loaded;
    private boolean impressionRecorded;
    private boolean destroyed;
    /** Counts loads, so an answer for a load that a newer one replaced is dropped. */
    private int loadGeneration;

    protected BaseAdView(Context context) {
        super(context);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener onPaidEventListener) {
        this.onPaidEventListener = onPaidEventListener;
    }

    public void destroy() {
        destroyed = true;
    }

    /** Starts a load; the answer comes later on the main looper. */
    protected void startLoad(AdRequest request) {
        if (destroyed) {
            return;
        }
        final int generation = ++loadGeneration;
        final String unitId = adUnitId;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed || generation != loadGeneration) {
                return;
            }
            if (unitId == null || unitId.trim().isEmpty()) {
                loaded = false;
                if (adListener != null) {
                    adListener.onAdFailedToLoad(new LoadAdError(
                            AdRequest.ERROR_CODE_INVALID_REQUEST, "Invalid ad unit ID", "com.google.android.gms.ads"));
                }
                return;
            }
            markLoaded();
            if (adListener != null) {
                adListener.onAdLoaded();
            }
            recordImpressionIfShowing();
        });
    }

    /** Marks the view as holding a loaded ad; AdLoader uses this for the views it hands out. */
    void markLoaded() {
        loaded = true;
        impressionRecorded = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        recordImpressionIfShowing();
    }

    @Override
    public boolean performClick() {
        if (loaded && !destroyed && adListener != null) {
            adListener.onAdClicked();
        }
        return super.performClick();
    }

    private void recordImpressionIfShowing() {
        if (!loaded || impressionRecorded || destroyed || !isAttachedToWindow()) {
            return;
        }
        impressionRecorded = true;
        if (adListener != null) {
            adListener.onAdImpression();
        }
        // Read only now, because callers set the paid listener inside onAdImpression.
        if (!destroyed && onPaidEventListener != null) {
            onPaidEventListener.onPaidEvent(new AdValue(1, "USD", adUnitId.length() * 1000L));
        }
    }
}
