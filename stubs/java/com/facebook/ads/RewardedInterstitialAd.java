// Stand-in for the Meta Audience Network class com.facebook.ads.RewardedInterstitialAd, written for this project (not the real SDK).
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A rewarded full-screen ad for one placement. loadAd answers later on the main looper:
 * onAdLoaded for a non-blank placement id, onError otherwise. show() plays impression, click,
 * completed (the reward), closed, in that order, later on the main looper. An ad shows once.
 */
public class RewardedInterstitialAd implements Ad {
    private final String placementId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private RewardedInterstitialAdListener listener;
    private boolean loaded;
    private boolean destroyed;

    public RewardedInterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public LoadConfigBuilder buildLoadAdConfig() {
        return new LoadConfigBuilder();
    }

    public ShowConfigBuilder buildShowAdConfig() {
        return new ShowConfigBuilder();
    }

    /** Loads with the config's listener; a null config loads with no listener. */
    public void loadAd(LoadConfig config) {
        if (destroyed) {
            return;
        }
        listener = config == null ? null : config.listener;
        final RewardedInterstitialAdListener target = listener;
        final boolean blank = placementId == null || placementId.trim().isEmpty();
        loaded = false;
        mainHandler.post(() -> {
            if (destroyed) {
                return;
            }
            if (blank) {
                if (target != null) {
                    target.onError(this, new AdError(1000, "Placement id is blank"));
                }
                return;
            }
            loaded = true;
            if (target != null) {
                target.onAdLoaded(this);
            }
        });
    }

    /** Returns false, and plays nothing, when no ad is loaded. A null config is accepted. */
    public boolean show(ShowConfig config) {
        if (!loaded || destroyed) {
            return false;
        }
        loaded = false;
        final RewardedInterstitialAdListener target = listener;
        mainHandler.post(() -> {
            if (destroyed || target == null) {
                return;
            }
            target.onLoggingImpression(this);
            target.onAdClicked(this);
            target.onRewardedInterstitialCompleted();
            target.onRewardedInterstitialClosed();
        });
        return true;
    }

    @Override
    public boolean isAdLoaded() {
        return loaded && !destroyed;
    }

    /** Drops the ad and any pending events. */
    @Override
    public void destroy() {
        destroyed = true;
        loaded = false;
        listener = null;
        mainHandler.removeCallbacksAndMessages(null);
    }

    /** Settings for {@link #loadAd(LoadConfig)}. */
    public static final class LoadConfig {
        private final RewardedInterstitialAdListener listener;

        private LoadConfig(RewardedInterstitialAdListener listener) {
            this.listener = listener;
        }
    }

    /** Builds a {@link LoadConfig}. */
    public static final class LoadConfigBuilder {
        private RewardedInterstitialAdListener listener;

        private LoadConfigBuilder() {
        }

        public LoadConfigBuilder withAdListener(RewardedInterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public LoadConfig build() {
            return new LoadConfig(listener);
        }
    }

    /** Settings for {@link #show(ShowConfig)}. */
    public static final class ShowConfig {
        private final int appOrientation;

        private ShowConfig(int appOrientation) {
            this.appOrientation = appOrientation;
        }
    }

    /** Builds a {@link ShowConfig}. */
    public static final class ShowConfigBuilder {
        private int appOrientation = -1;

        private ShowConfigBuilder() {
        }

        /** An ActivityInfo.SCREEN_ORIENTATION_* value. */
        public ShowConfigBuilder withAppOrientation(int orientation) {
            this.appOrientation = orientation;
            return this;
        }

        public ShowConfig build() {
            return new ShowConfig(appOrientation);
        }
    }
}
