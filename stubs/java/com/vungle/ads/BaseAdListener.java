// Stand-in for the Vungle SDK listener type com.vungle.ads.BaseAdListener, written for this project (not the real SDK type).
package com.vungle.ads;

/** Events shared by every ad format. */
public interface BaseAdListener {

    void onAdLoaded(BaseAd baseAd);

    void onAdStart(BaseAd baseAd);

    void onAdImpression(BaseAd baseAd);

    void onAdEnd(BaseAd baseAd);

    void onAdClicked(BaseAd baseAd);

    void onAdLeftApplication(BaseAd baseAd);

    void onAdFailedToLoad(BaseAd baseAd, VungleError adError);

    void onAdFailedToPlay(BaseAd baseAd, VungleError adError);
}
