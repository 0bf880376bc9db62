// Stand-in for the Google Mobile Ads SDK interface MediationAppOpenAdCallback, written for this project (not the real SDK).
package com.google.android.gms.ads.mediation;

/**
 * What the mediation layer gives an adapter to report an app open ad's events to; the project only
 * passes it along as a type.
 */
public interface MediationAppOpenAdCallback {
}
