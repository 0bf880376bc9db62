// Stand-in for the AppLovin MAX SDK interface com.applovin.mediation.MaxAdListener, written for this project (not the real SDK).
package com.applovin.mediation;

/** Load and display events of a MAX ad. */
public interface MaxAdListener {
    void onAdLoaded(MaxAd ad);

    void onAdLoadFailed(String adUnitId, MaxError error);

    void onAdDisplayed(MaxAd ad);

    void onAdHidden(MaxAd ad);

    void onAdClicked(MaxAd ad);

    void onAdDisplayFailed(MaxAd ad, MaxError error);
}
