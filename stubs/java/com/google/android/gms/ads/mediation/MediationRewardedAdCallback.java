// Stand-in for the Google Mobile Ads SDK interface MediationRewardedAdCallback, written for this project (not the real SDK).
package com.google.android.gms.ads.mediation;

/**
 * What the mediation layer gives an adapter to report a rewarded ad's events to; the project only
 * passes it along as a type.
 */
public interface MediationRewardedAdCallback {
}
