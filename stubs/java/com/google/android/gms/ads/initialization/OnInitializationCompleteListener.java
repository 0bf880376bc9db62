// Stand-in for the Google Mobile Ads SDK interface OnInitializationCompleteListener, written for this project (not the real SDK).
package com.google.android.gms.ads.initialization;

/** Told when MobileAds.initialize has finished. */
public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
