// Stand-in for the Unity LevelPlay SDK class com.unity3d.mediation.banner.LevelPlayBannerAdView, written for this project (not the real SDK).
package com.unity3d.mediation.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.LevelPlayAdSize;

/**
 * A LevelPlay banner shown as a view. A load answers later on the main looper. Once an ad is
 * loaded the view reports onAdDisplayed when it is (or already was) attached to a window, once
 * per loaded ad, and onAdClicked on every performClick(). While auto refresh is on (the default)
 * a loaded banner loads a new ad every 60 seconds. After destroy() nothing more is reported.
 */
public class LevelPlayBannerAdView extends FrameLayout {
    private static final long REFRESH_INTERVAL_MS = 60_000L;

    private final String adUnitId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable refresh = this::loadAd;

    private LevelPlayBannerAdViewListener listener;
    private LevelPlayAdSize adSize = LevelPlayAdSize.BANNER;
    private LevelPlayAdInfo loadedAdInfo;
    private boolean displayReported;
    private boolean autoRefresh = true;
    private boolean destroyed;

    public LevelPlayBannerAdView(Context context, String adUnitId) {
        super(context);
        this.adUnitId = adUnitId;
    }

    public void setBannerListener(LevelPlayBannerAdViewListener listener) {
        this.listener = listener;
    }

    public void setAdSize(LevelPlayAdSize adSize) {
        this.adSize = adSize;
    }

    public void loadAd() {
        if (destroyed) {
            return;
        }
        mainHandler.removeCallbacks(refresh);
        mainHandler.post(() -> {
            if (destroyed) {
                return;
            }
            if (adUnitId == null || adUnitId.trim().isEmpty() || adSize == null) {
                if (listener != null) {
                    listener.onAdLoadFailed(new LevelPlayAdError(1001, "Ad unit id is blank or ad size missing"));
                }
                return;
            }
            loadedAdInfo = new LevelPlayAdInfo(adUnitId);
            displayReported = false;
            if (listener != null) {
                listener.onAdLoaded(loadedAdInfo);
            }
            reportDisplayIfVisible();
            scheduleRefresh();
        });
    }

    public void pauseAutoRefresh() {
        autoRefresh = false;
        mainHandler.removeCallbacks(refresh);
    }

    public void resumeAutoRefresh() {
        autoRefresh = true;
        scheduleRefresh();
    }

    public void destroy() {
        destroyed = true;
        loadedAdInfo = null;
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
        if (!destroyed && loadedAdInfo != null && listener != null) {
            listener.onAdClicked(loadedAdInfo);
        }
        return true;
    }

    private void scheduleRefresh() {
        mainHandler.removeCallbacks(refresh);
        if (autoRefresh && !destroyed && loadedAdInfo != null) {
            mainHandler.postDelayed(refresh, REFRESH_INTERVAL_MS);
        }
    }

    private void reportDisplayIfVisible() {
        if (destroyed || loadedAdInfo == null || displayReported || !isAttachedToWindow()) {
            return;
        }
        displayReported = true;
        if (listener != null) {
            listener.onAdDisplayed(loadedAdInfo);
        }
    }
}
