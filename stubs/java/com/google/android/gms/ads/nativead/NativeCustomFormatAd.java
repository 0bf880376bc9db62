// Stand-in for the Google Mobile Ads SDK interface NativeCustomFormatAd, written for this project (not the real SDK).
package com.google.android.gms.ads.nativead;

/** An ad of a publisher-defined format, whose assets are read by name. */
public interface NativeCustomFormatAd {
    CharSequence getText(String assetName);

    String getCustomFormatId();

    /** Reports a click on the named asset. */
    void performClick(String assetName);

    /** Reports the ad's impression; only the first call counts. */
    void recordImpression();

    void destroy();

    /** Told when an AdLoader has loaded an ad of the custom format. */
    interface OnCustomFormatAdLoadedListener {
        void onCustomFormatAdLoaded(NativeCustomFormatAd ad);
    }

    /** Told when an asset of a custom format ad is clicked. */
    interface OnCustomClickListener {
        void onCustomClick(NativeCustomFormatAd ad, String assetName);
    }
}
