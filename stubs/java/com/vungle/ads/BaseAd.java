// Stand-in for the Vungle SDK class com.vungle.ads.BaseAd, written for this project (not the real SDK class).
package com.vungle.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Common part of the stand-in ads: loading and the play sequence.
 *
 * <p>A load answers later on the main looper: onAdLoaded for a non-blank placement id, otherwise
 * onAdFailedToLoad with the SDK's own error; a bidding load with a blank markup fails too. The
 * listener is read when each event is delivered, so a listener removed mid-way gets nothing more.
 */
public abstract class BaseAd {

    final Context context;
    final String placementId;
    final AdConfig adConfig;

    /** Set through the format's typed setAdListener. */
    BaseAdListener listener;
    /** True after a successful load until play (or, for a banner, finishAd). */
    boolean loaded;
    /** Set by a banner's finishAd; pending load answers are then dropped. */
    boolean finished;

    BaseAd(Context context, String placementId, AdConfig adConfig) {
        this.context = context;
        this.placementId = placementId;
        this.adConfig = adConfig;
    }

    /** Loads the ad for its placement (no bid markup). */
    public void load() {
        startLoad(false, null);
    }

    /** Loads the ad from a bid's markup; a blank or null markup fails the load. */
    public void load(String adMarkup) {
        startLoad(true, adMarkup);
    }

    /** True only after a successful load and before play. */
    public boolean canPlayAd() {
        return loaded && !finished;
    }

    private void startLoad(boolean bidding, String adMarkup) {
        loaded = false;
        final VungleError error;
        if (isBlank(placementId)) {
            error = new VungleError(VungleError.PLACEMENT_BLANK, "Placement id is blank");
        } else if (bidding && isBlank(adMarkup)) {
            error = new VungleError(VungleError.AD_MARKUP_BLANK, "Ad markup is blank");
        } else {
            error = null;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (finished) {
                return;
            }
            loaded = error == null;
            BaseAdListener l = listener;
            if (l != null) {
                if (error == null) {
                    l.onAdLoaded(this);
                } else {
                    l.onAdFailedToLoad(this, error);
                }
            }
            if (error == null) {
                afterLoaded();
            }
        });
    }

    /** Runs the play sequence: start, impression, click, reward (where the format has one), end. */
    void playAd() {
        if (!canPlayAd()) {
            BaseAdListener l = listener;
            if (l != null) {
                l.onAdFailedToPlay(this, new VungleError(VungleError.AD_NOT_LOADED, "Ad is not loaded"));
            }
            return;
        }
        loaded = false;
        BaseAdListener l = listener;
        if (l != null) l.onAdStart(this);
        l = listener;
        if (l != null) l.onAdImpression(this);
        l = listener;
        if (l != null) l.onAdClicked(this);
        reward();
        l = listener;
        if (l != null) l.onAdEnd(this);
    }

    /** Hook for formats with a reward. */
    void reward() {
    }

    /** Hook run after onAdLoaded has been delivered. */
    void afterLoaded() {
    }

    static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
