// Stand-in for the Google Mobile Ads SDK interface InitializationCompleteCallback, written for this project (not the real SDK).
package com.google.android.gms.ads.mediation;

/** Told by an adapter when its initialization has finished. */
public interface InitializationCompleteCallback {
    void onInitializationSucceeded();
}
