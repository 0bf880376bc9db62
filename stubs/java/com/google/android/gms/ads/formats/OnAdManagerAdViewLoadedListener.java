// Stand-in for the Google Mobile Ads SDK interface OnAdManagerAdViewLoadedListener, written for this project (not the real SDK).
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.admanager.AdManagerAdView;

/** Told when an AdLoader has loaded a banner view. */
public interface OnAdManagerAdViewLoadedListener {
    void onAdManagerAdViewLoaded(AdManagerAdView adView);
}
