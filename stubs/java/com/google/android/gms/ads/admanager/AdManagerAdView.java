// Stand-in for the Google Mobile Ads SDK class AdManagerAdView, written for this project (not the real SDK).
package com.google.android.gms.ads.admanager;

import android.content.Context;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.BaseAdView;

/** An Ad Manager banner view; see BaseAdView for how it loads and reports events. */
public class AdManagerAdView extends BaseAdView {
    public AdManagerAdView(Context context) {
        super(context);
    }

    /**
     * The sizes the banner may be filled with; at least one is needed. The stand-in only checks
     * them.
     */
    public void setAdSizes(AdSize... adSizes) {
        if (adSizes == null || adSizes.length == 0) {
            throw new IllegalArgumentException("At least one ad size is required.");
        }
    }

    public void loadAd(AdManagerAdRequest request) {
        startLoad(request);
    }
}
