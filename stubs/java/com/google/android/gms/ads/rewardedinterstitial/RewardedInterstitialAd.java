// Stand-in for the Google Mobile Ads SDK class RewardedInterstitialAd, written for this project (not the real SDK).
package com.google.android.gms.ads.rewardedinterstitial;

import android.app.Activity;
import android.content.Context;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardedAd;

/** A loaded rewarded interstitial; show plays it as FullScreenAd says, with RewardedAd's reward. */
public class RewardedInterstitialAd extends FullScreenAd {
    private RewardedInterstitialAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdRequest request,
            RewardedInterstitialAdLoadCallback callback) {
        loadLater(adUnitId, () -> callback.onAdLoaded(new RewardedInterstitialAd(adUnitId)), callback::onAdFailedToLoad);
    }

    public void show(Activity activity, OnUserEarnedRewardListener onUserEarnedRewardListener) {
        play(onUserEarnedRewardListener == null ? null : () -> onUserEarnedRewardListener.onUserEarnedReward(RewardedAd.reward()));
    }
}
