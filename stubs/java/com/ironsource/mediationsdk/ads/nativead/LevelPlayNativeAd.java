// Stand-in for the ironSource SDK class com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd, written for this project (not the real SDK).
package com.ironsource.mediationsdk.ads.nativead;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;

/**
 * A LevelPlay native ad for one placement. A load answers later on the main looper: a non-blank
 * placement name loads and fills the text assets and icon, a blank one fails. Impression and
 * clicks come through the NativeAdLayout the ad is registered on. After destroyAd() nothing more
 * is reported.
 */
public class LevelPlayNativeAd {
    private final String placementName;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private LevelPlayNativeAdListener listener;
    private NativeAdLayout layout;
    private AdInfo adInfo;
    private boolean impressionReported;
    private boolean destroyed;

    private String title;
    private String body;
    private String advertiser;
    private String callToAction;
    private NativeAdImage icon;

    private LevelPlayNativeAd(String placementName) {
        this.placementName = placementName;
    }

    public void setListener(LevelPlayNativeAdListener listener) {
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
            if (placementName == null || placementName.trim().isEmpty()) {
                if (listener != null) {
                    listener.onAdLoadFailed(this, new IronSourceError(1001, "Placement name is blank"));
                }
                return;
            }
            adInfo = new AdInfo(placementName);
            impressionReported = false;
            // The text assets and the gray icon are made up from the placement name in this stub,
            // and the icon URI is never fetched, unlike the ironSource SDK, which fills a native
            // ad's assets from the ad it serves.
            title = "Ad for " + placementName;
            body = "A native ad served for placement " + placementName + ".";
            advertiser = "LevelPlay";
            callToAction = "Learn more";
            icon = new NativeAdImage(
                    Uri.parse("https://ads.levelplay.invalid/native/" + Uri.encode(placementName) + "/icon.png"),
                    new ColorDrawable(Color.GRAY));
            if (listener != null) {
                listener.onAdLoaded(this, adInfo);
            }
            reportImpressionIfVisible();
        });
    }

    public void destroyAd() {
        destroyed = true;
        listener = null;
        layout = null;
        adInfo = null;
        mainHandler.removeCallbacksAndMessages(null);
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getAdvertiser() {
        return advertiser;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public NativeAdImage getIcon() {
        return icon;
    }

    void registerLayout(NativeAdLayout layout) {
        if (destroyed) {
            return;
        }
        this.layout = layout;
        reportImpressionIfVisible();
    }

    void unregisterLayout(NativeAdLayout layout) {
        if (this.layout == layout) {
            this.layout = null;
        }
    }

    void reportImpressionIfVisible() {
        if (destroyed || adInfo == null || impressionReported || layout == null || !layout.isAttachedToWindow()) {
            return;
        }
        impressionReported = true;
        if (listener != null) {
            listener.onAdImpression(this, adInfo);
        }
    }

    void reportClick() {
        if (!destroyed && adInfo != null && listener != null) {
            listener.onAdClicked(this, adInfo);
        }
    }

    /** Builds a native ad for a placement. */
    public static final class Builder {
        private String placementName;

        public Builder() {
        }

        public Builder withPlacementName(String placementName) {
            this.placementName = placementName;
            return this;
        }

        public LevelPlayNativeAd build() {
            return new LevelPlayNativeAd(placementName);
        }
    }
}
