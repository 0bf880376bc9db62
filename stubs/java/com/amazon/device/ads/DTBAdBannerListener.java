// Stand-in for the Amazon APS SDK interface com.amazon.device.ads.DTBAdBannerListener, written for this project (not the real SDK).
package com.amazon.device.ads;

import android.view.View;

/** Events of a {@link DTBAdView}. The view argument may be null. */
public interface DTBAdBannerListener {
    void onAdLoaded(View view);

    void onAdFailed(View view);

    void onAdClicked(View view);

    void onAdLeftApplication(View view);

    void onAdOpen(View view);

    void onAdClosed(View view);

    void onImpressionFired(View view);
}
