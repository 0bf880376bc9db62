// Stand-in for the Google Mobile Ads SDK interface MediationAdLoadCallback, written for this project (not the real SDK).
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.AdError;

/**
 * Told by an adapter how a load ended. onSuccess takes the loaded ad and returns the callback the
 * adapter reports that ad's events to.
 */
public interface MediationAdLoadCallback<MediationAdT, MediationAdCallbackT> {
    MediationAdCallbackT onSuccess(MediationAdT mediationAd);

    void onFailure(AdError adError);
}
