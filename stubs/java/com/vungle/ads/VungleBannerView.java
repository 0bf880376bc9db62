// Stand-in for the Vungle SDK class com.vungle.ads.VungleBannerView, written for this project (not the real SDK class).
package com.vungle.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Banner ad view. Loads like the other ads. Once loaded it reports onAdImpression (once per load)
 * when it is attached to a window, and onAdClicked then onAdLeftApplication (the landing page opens
 * outside the app) on performClick(). finishAd() ends the banner,
 * reporting onAdEnd if it had loaded; nothing is reported after that.
 */
public class VungleBannerView extends FrameLayout {

    private final VungleAdSize adSize;
    private final BannerAd ad;
    private boolean impressionReported;

    public VungleBannerView(Context context, String placementId, VungleAdSize adSize) {
        super(context);
        this.adSize = adSize;
        this.ad = new BannerAd(context, placementId);
    }

    public BannerAdListener getAdListener() {
        return (BannerAdListener) ad.listener;
    }

    public void setAdListener(BannerAdListener adListener) {
        ad.listener = adListener;
    }

    public void load() {
        if (!ad.finished) {
            impressionReported = false;
            ad.load();
        }
    }

    public void load(String adMarkup) {
        if (!ad.finished) {
            impressionReported = false;
            ad.load(adMarkup);
        }
    }

    /** Ends the banner: reports onAdEnd if it had loaded, and stops all later events. */
    public void finishAd() {
        if (ad.finished) {
            return;
        }
        boolean wasLoaded = ad.loaded;
        ad.finished = true;
        ad.loaded = false;
        BaseAdListener l = ad.listener;
        if (wasLoaded && l != null) {
            l.onAdEnd(ad);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        reportImpressionIfShown();
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        BaseAdListener l = ad.listener;
        if (ad.loaded && !ad.finished && l != null) {
            l.onAdClicked(ad);
            l.onAdLeftApplication(ad);
            return true;
        }
        return handled;
    }

    private void reportImpressionIfShown() {
        BaseAdListener l = ad.listener;
        if (ad.loaded && !ad.finished && !impressionReported && isAttachedToWindow() && l != null) {
            impressionReported = true;
            l.onAdImpression(ad);
        }
    }

    /** The BaseAd handed to the listener for this banner's events. */
    private final class BannerAd extends BaseAd {

        BannerAd(Context context, String placementId) {
            super(context, placementId, new AdConfig());
        }

        @Override
        void afterLoaded() {
            reportImpressionIfShown();
        }
    }
}
