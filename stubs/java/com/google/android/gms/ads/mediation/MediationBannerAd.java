// Stand-in for the Google Mobile Ads SDK interface MediationBannerAd, written for this project (not the real SDK).
package com.google.android.gms.ads.mediation;

/**
 * What an adapter hands the mediation layer for a loaded banner ad; the project only passes it
 * along as a type.
 */
public interface MediationBannerAd {
}
