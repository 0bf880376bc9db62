// Stand-in for the Google Mobile Ads SDK class RewardedAd, written for this project (not the real SDK).
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

/** A loaded rewarded ad; show plays it as FullScreenAd says, with a reward of 10 "coins". */
public class RewardedAd extends FullScreenAd {
    private static final RewardItem REWARD = new RewardItem() {
        @Override
        public int getAmount() {
            return 10;
        }

        @Override
        public String getType() {
            return "coins";
        }
    };

    private RewardedAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        loadLater(adUnitId, () -> callback.onAdLoaded(new RewardedAd(adUnitId)), callback::onAdFailedToLoad);
    }

    public void show(Activity activity, OnUserEarnedRewardListener onUserEarnedRewardListener) {
        play(onUserEarnedRewardListener == null ? null : () -> onUserEarnedRewardListener.onUserEarnedReward(REWARD));
    }

    /** The reward every rewarded format of this stand-in grants. */
    public static RewardItem reward() {
        return REWARD;
    }
}
