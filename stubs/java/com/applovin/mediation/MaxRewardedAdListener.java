// Stand-in for the AppLovin MAX SDK interface com.applovin.mediation.MaxRewardedAdListener, written for this project (not the real SDK).
package com.applovin.mediation;

/** Events of a MaxRewardedAd: the common ad events plus the reward. */
public interface MaxRewardedAdListener extends MaxAdListener {
    void onUserRewarded(MaxAd ad, MaxReward reward);
}
