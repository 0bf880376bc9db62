/*
 * Wraps a Google Mobile Ads rewarded ad for the mediation layer and also serves as that ad's
 * FullScreenContentCallback. loadAd passes an anonymous load callback that stores the ad, attaches
 * this object for full-screen events, then calls callback.onSuccess and keeps the returned
 * MediationRewardedCallback. Show, dismiss, click, impression and paid events are forwarded to
 * that callback. Load and show failures go through AdErrorReporter with codes 201 and 202. destroy
 * clears the stored ad, after which showAd can only report an error.
 */
package com.dorvador.sdk.mediation.admob

import android.app.Activity
import android.content.Context

import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationRewardedAd
import com.dorvador.sdk.mediation.MediationRewardedCallback
import com.dorvador.sdk.mediation.Reward
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.getRevenuePerImpression
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

internal class AdMobRewardedAd (
    private val mediationAdConfiguration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>
) : MediationRewardedAd, FullScreenContentCallback() {

    /**
     * Null before a successful load, after a failed load and after destroy; showAd checks it
     * before showing.
     */
    private var rewardedAd: RewardedAd? = null

    override val adType: AdType
        get() = AdType.REWARDED

    override val sdk: SDK
        get() = SDK.ADMOB

    override var mediationCallback: MediationRewardedCallback? = null

    override val ttl: Long = mediationAdConfiguration.ttl

    override var eCPM: Double? = mediationAdConfiguration.eCPM

    override val adUnit: String?
        get() = mediationAdConfiguration.adUnitId

    override fun destroy() {
        rewardedAd = null
    }

    fun loadAd() {
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(mediationAdConfiguration.context, mediationAdConfiguration.adUnitId, adRequest, object :
            RewardedAdLoadCallback() {
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                rewardedAd = null
                // AdMob's own code and message are not passed on; every load failure uses code
                // 201.
                AdErrorReporter.report(201, "Failed to load ad", callback)
            }

            override fun onAdLoaded(ad: RewardedAd) {
                rewardedAd = ad
                // Attached before onSuccess, so this object receives the full-screen events once
                // the ad is shown.
                rewardedAd?.fullScreenContentCallback = this@AdMobRewardedAd
                mediationCallback = callback.onSuccess(this@AdMobRewardedAd) as? MediationRewardedCallback
            }
        })
    }

    override fun showAd(context: Context) {
        rewardedAd?.let {
            if (context is Activity) {
                // The reward lambda turns the AdMob reward item into a Reward that carries only
                // its amount.
                it.show(context) { rewardItem ->
                    mediationCallback?.onUserEarnedReward(Reward(rewardItem.amount))
                }
            } else {
                // Yielding null makes the let return null, so a non-Activity context falls through
                // to the same 202 report as a missing ad. With an Activity, show returns Unit and
                // the report is skipped.
                null
            }
        } ?: run {
            AdErrorReporter.report(202, "Failed to show ad", callback)
        }
    }

    override fun onAdClicked() {
        mediationCallback?.onAdClicked()
        super.onAdClicked()
    }

    override fun onAdDismissedFullScreenContent() {
        // Dismissal always sends onVideoClosed and then onVideoComplete, whether or not a reward
        // was earned.
        mediationCallback?.onVideoClosed()
        mediationCallback?.onVideoComplete()
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        AdErrorReporter.report(202, "Failed to show ad", callback)
        super.onAdFailedToShowFullScreenContent(adError)
    }

    override fun onAdImpression() {
        mediationCallback?.onAdImpression()
        super.onAdImpression()
        // The paid listener is installed on impression and reports revenue converted through
        // getRevenuePerImpression; unlike the interstitial, no AD_ECPM event is logged.
        rewardedAd?.onPaidEventListener = OnPaidEventListener { adValue ->
            mediationCallback?.onAdRevenuePaid(getRevenuePerImpression(adValue.valueMicros.toDouble(), SDK.ADMOB), mediationAdConfiguration.adUnitId, SDK.ADMOB.name)
        }
    }

    override fun onAdShowedFullScreenContent() {
        // onVideoStart is the only signal sent when the ad appears; no opened event is forwarded.
        mediationCallback?.onVideoStart()
    }
}
