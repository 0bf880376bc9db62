// Stand-in for the Google Mobile Ads SDK interface OnUserEarnedRewardListener, written for this project (not the real SDK).
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

/** Told when the user earns the reward of a rewarded format. */
public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
