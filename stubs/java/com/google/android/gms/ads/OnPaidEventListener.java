// Stand-in for the Google Mobile Ads SDK interface OnPaidEventListener, written for this project (not the real SDK).
package com.google.android.gms.ads;

/** Told once for each paid event of an ad. */
public interface OnPaidEventListener {
    void onPaidEvent(AdValue adValue);
}
