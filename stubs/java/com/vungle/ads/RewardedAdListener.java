// Stand-in for the Vungle SDK listener type com.vungle.ads.RewardedAdListener, written for this project (not the real SDK type).
package com.vungle.ads;

/** Listener for a {@link RewardedAd}: the shared events plus the reward. */
public interface RewardedAdListener extends BaseAdListener {

    void onAdRewarded(BaseAd baseAd);
}
