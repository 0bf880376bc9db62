// Stand-in for the Google Mobile Ads SDK interface RewardItem, written for this project (not the real SDK).
package com.google.android.gms.ads.rewarded;

/** The reward a user earned: an amount of some type. */
public interface RewardItem {
    int getAmount();

    String getType();
}
