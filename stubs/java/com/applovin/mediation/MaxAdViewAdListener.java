// Stand-in for the AppLovin MAX SDK interface com.applovin.mediation.MaxAdViewAdListener, written for this project (not the real SDK).
package com.applovin.mediation;

/** Events of a MaxAdView: the common ad events plus expand and collapse. */
public interface MaxAdViewAdListener extends MaxAdListener {
    void onAdExpanded(MaxAd ad);

    void onAdCollapsed(MaxAd ad);
}
