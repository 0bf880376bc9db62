// Stand-in for the Google Mobile Ads SDK class AdLoader, written for this project (not the real SDK).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.formats.OnAdManagerAdViewLoadedListener;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

/**
 * Loads one ad of the formats registered on its Builder. The answer comes later on the main
 * looper: a banner view if one was registered, else a native ad, else a custom format ad. A blank
 * ad unit ID fails, and failures go to the AdListener given to withAdListener.
 */
public class AdLoader {
    private final Builder builder;

    private AdLoader(Builder builder) {
        this.builder = builder;
    }

    /**
     * The request is ignored here, and a non-blank ad unit ID always gets an ad, so this stub
     * never reports no fill. The real SDK sends the request to the ad service and can fail a valid
     * request for lack of fill.
     */
    public void loadAd(AdRequest request) {
        final Context context = builder.context;
        final String adUnitId = builder.adUnitId;
        final AdListener adListener = builder.adListener;
        final OnAdManagerAdViewLoadedListener adViewListener = builder.adViewListener;
        final AdSize[] adSizes = builder.adSizes;
        final NativeAd.OnNativeAdLoadedListener nativeAdListener = builder.nativeAdListener;
        final String customFormatId = builder.customFormatId;
        final NativeCustomFormatAd.OnCustomFormatAdLoadedListener customFormatAdListener = builder.customFormatAdListener;
        final NativeCustomFormatAd.OnCustomClickListener customClickListener = builder.customClickListener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.trim().isEmpty()) {
                fail(adListener, "Invalid ad unit ID");
            } else if (adViewListener != null) {
                AdManagerAdView adView = new AdManagerAdView(context);
                adView.setAdUnitId(adUnitId);
                adView.setAdSizes(adSizes);
                adView.setAdListener(adListener);
                ((BaseAdView) adView).markLoaded();
                adViewListener.onAdManagerAdViewLoaded(adView);
            } else if (nativeAdListener != null) {
                nativeAdListener.onNativeAdLoaded(new LoadedNativeAd(adUnitId));
            } else if (customFormatAdListener != null) {
                customFormatAdListener.onCustomFormatAdLoaded(
                        new LoadedCustomFormatAd(customFormatId, adListener, customClickListener));
            } else {
                fail(adListener, "No ad format was requested");
            }
        });
    }

    private static void fail(AdListener adListener, String message) {
        if (adListener != null) {
            adListener.onAdFailedToLoad(new LoadAdError(
                    AdRequest.ERROR_CODE_INVALID_REQUEST, message, "com.google.android.gms.ads"));
        }
    }

    public static class Builder {
        private final Context context;
        private final String adUnitId;
        private AdListener adListener;
        private OnAdManagerAdViewLoadedListener adViewListener;
        private AdSize[] adSizes;
        private NativeAd.OnNativeAdLoadedListener nativeAdListener;
        private String customFormatId;
        private NativeCustomFormatAd.OnCustomFormatAdLoadedListener customFormatAdListener;
        private NativeCustomFormatAd.OnCustomClickListener customClickListener;

        public Builder(Context context, String adUnitId) {
            this.context = context;
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            this.nativeAdListener = listener;
            return this;
        }

        /** Asks for a banner view of one of the given sizes; at least one size is needed. */
        public Builder forAdManagerAdView(OnAdManagerAdViewLoadedListener listener, AdSize... adSizes) {
            if (adSizes == null || adSizes.length == 0) {
                throw new IllegalArgumentException("At least one ad size is required.");
            }
            this.adViewListener = listener;
            this.adSizes = adSizes.clone();
            return this;
        }

        /** Asks for an ad of the custom format; the click listener may be null. */
        public Builder forCustomFormatAd(String customFormatId,
                NativeCustomFormatAd.OnCustomFormatAdLoadedListener listener,
                NativeCustomFormatAd.OnCustomClickListener clickListener) {
            this.customFormatId = customFormatId;
            this.customFormatAdListener = listener;
            this.customClickListener = clickListener;
            return this;
        }

        public Builder withAdListener(AdListener adListener) {
            this.adListener = adListener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }

    /** The native ad this stand-in serves; its texts name the ad unit. */
    private static final class LoadedNativeAd extends NativeAd {
        private final String adUnitId;
        private OnPaidEventListener onPaidEventListener;

        LoadedNativeAd(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        /**
         * The headline, body, call to action and advertiser are fixed texts built from the ad unit
         * ID here, not served ad content as in the real SDK.
         */
        @Override
        public String getHeadline() {
            return "Ad for " + adUnitId;
        }

        @Override
        public String getBody() {
            return "A native ad served for ad unit " + adUnitId + ".";
        }

        @Override
        public String getCallToAction() {
            return "Open";
        }

        @Override
        public String getAdvertiser() {
            return "Stand-in Advertiser";
        }

        /**
         * This stub stores the listener but never calls it, while the real SDK reports paid events
         * for native ads through it.
         */
        @Override
        public void setOnPaidEventListener(OnPaidEventListener onPaidEventListener) {
            this.onPaidEventListener = onPaidEventListener;
        }

        @Override
        public void destroy() {
            onPaidEventListener = null;
        }
    }

    /**
     * The custom format ad this stand-in serves. Its impression and clicks go to the loader's
     * AdListener, and clicks also to the custom click listener; nothing is reported after destroy.
     */
    private static final class LoadedCustomFormatAd implements NativeCustomFormatAd {
        private final String customFormatId;
        private final AdListener adListener;
        private final OnCustomClickListener clickListener;
        private boolean impressionRecorded;
        private boolean destroyed;

        LoadedCustomFormatAd(String customFormatId, AdListener adListener, OnCustomClickListener clickListener) {
            this.customFormatId = customFormatId;
            this.adListener = adListener;
            this.clickListener = clickListener;
        }

        /**
         * In this stub, any asset name yields made-up text naming the asset and the format,
         * whereas the real SDK returns the text of the served asset.
         */
        @Override
        public CharSequence getText(String assetName) {
            return assetName + " of " + customFormatId;
        }

        @Override
        public String getCustomFormatId() {
            return customFormatId;
        }

        @Override
        public void performClick(String assetName) {
            if (destroyed) {
                return;
            }
            if (adListener != null) {
                adListener.onAdClicked();
            }
            if (clickListener != null) {
                clickListener.onCustomClick(this, assetName);
            }
        }

        @Override
        public void recordImpression() {
            if (destroyed || impressionRecorded) {
                return;
            }
            impressionRecorded = true;
            if (adListener != null) {
                adListener.onAdImpression();
            }
        }

        @Override
        public void destroy() {
            destroyed = true;
        }
    }
}
