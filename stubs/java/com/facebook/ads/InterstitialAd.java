// Stand-in for the Meta Audience Network class com.facebook.ads.InterstitialAd, written for this project (not the real SDK).
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A full-screen ad for one placement. loadAd answers later on the main looper: onAdLoaded for a
 * non-blank placement id, onError otherwise. show() plays displayed, impression, click, dismissed,
 * in that order, later on the main looper. An ad shows once.
 */
public class InterstitialAd implements Ad {
    private final String placementId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private InterstitialAdListener listener;
    private boolean loaded;
    private boolean destroyed;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public LoadConfigBuilder buildLoadAdConfig() {
        return new LoadConfigBuilder();
    }

    /** Loads with the config's listener; a null config loads with no listener. */
    public void loadAd(LoadConfig config) {
        if (destroyed) {
            return;
        }
        listener = config == null ? null : config.listener;
        final InterstitialAdListener target = listener;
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

    /** Returns false, and plays nothing, when no ad is loaded. */
    public boolean show() {
        if (!loaded || destroyed) {
            return false;
        }
        loaded = false;
        final InterstitialAdListener target = listener;
        mainHandler.post(() -> {
            if (destroyed || target == null) {
                return;
            }
            target.onInterstitialDisplayed(this);
            target.onLoggingImpression(this);
            target.onAdClicked(this);
            target.onInterstitialDismissed(this);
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
        private final InterstitialAdListener listener;

        private LoadConfig(InterstitialAdListener listener) {
            this.listener = listener;
        }
    }

    /** Builds a {@link LoadConfig}. */
    public static final class LoadConfigBuilder {
        private InterstitialAdListener listener;

        private LoadConfigBuilder() {
        }

        public LoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public LoadConfig build() {
            return new LoadConfig(listener);
        }
    }
}
