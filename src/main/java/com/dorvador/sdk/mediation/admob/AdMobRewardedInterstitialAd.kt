/*
 * Wraps an AdMob rewarded interstitial as a MediationRewardedAd and relays its load, show and
 * full-screen events to the mediation layer's callbacks. loadAd must run first. On success it
 * keeps the ad, registers this object as the ad's full-screen callback and stores the rewarded
 * callback returned by the load callback; on failure it reports code 201. showAd then presents the
 * stored ad, and the overridden FullScreenContentCallback methods forward clicks, start, close,
 * impressions and paid revenue through mediationCallback.
 */
package com.dorvador.sdk.mediation.admob

import android.app.Activity
import android.content.Context
import com.dorvador.sdk.mediation.AdLogger
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.EventType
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
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback

internal class AdMobRewardedInterstitialAd(
    private val mediationAdConfiguration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>
) : FullScreenContentCallback(), MediationRewardedAd {

    /**
     * Null until a load succeeds, and null again after a failed load or destroy; showAd reports
     * code 202 while it is null.
     */
    private var rewardedInterstitialAd: RewardedInterstitialAd? = null
    /**
     * Set only in onAdLoaded, so the safe calls skip any event that arrives before then.
     */
    override var mediationCallback: MediationRewardedCallback? = null

    override val adType: AdType
        get() = AdType.REWARDED_INTERSTITIAL
    override val sdk: SDK
        get() = SDK.ADMOB

    override val ttl: Long = mediationAdConfiguration.ttl
    override var eCPM: Double? = mediationAdConfiguration.eCPM
    override val adUnit: String?
        get() = mediationAdConfiguration.adUnitId

    override fun destroy() {
        rewardedInterstitialAd = null
    }

    fun loadAd() {
        val adRequest = AdRequest.Builder().build()
        RewardedInterstitialAd.load(
            mediationAdConfiguration.context,
            mediationAdConfiguration.adUnitId,
            adRequest,
            object : RewardedInterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    rewardedInterstitialAd = null

                    AdErrorReporter.report(201, "Failed to load ad", callback)
                }

                override fun onAdLoaded(ad: RewardedInterstitialAd) {
                    rewardedInterstitialAd = ad
                    // This registration routes the later full-screen events to the overrides
                    // below, so it has to be in place before showAd runs.
                    rewardedInterstitialAd?.fullScreenContentCallback = this@AdMobRewardedInterstitialAd
                    // The safe cast leaves mediationCallback null when onSuccess returns a
                    // callback of another type, and then every forwarded event is skipped.
                    mediationCallback = callback.onSuccess(this@AdMobRewardedInterstitialAd) as? MediationRewardedCallback
                }
            }
        )
    }

    override fun onAdClicked() {
        mediationCallback?.onAdClicked()
        super.onAdClicked()
    }

    override fun onAdDismissedFullScreenContent() {
        mediationCallback?.onVideoClosed()
        mediationCallback?.onVideoComplete()
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        // Show failures raised by AdMob use the same code 202 and load callback as showAd's own
        // failure path.
        AdErrorReporter.report(202, "Failed to show ad", callback)
        super.onAdFailedToShowFullScreenContent(adError)
    }

    override fun onAdImpression() {
        mediationCallback?.onAdImpression()
        super.onAdImpression()
        // The paid listener is attached at the first impression, not at load. Each paid event then
        // reports revenue derived from the raw micros value and logs an AD_ECPM event that carries
        // micros, currency code and precision as strings.
        rewardedInterstitialAd?.setOnPaidEventListener {
            mediationCallback?.onAdRevenuePaid(getRevenuePerImpression(it.valueMicros.toDouble(), SDK.ADMOB),
                mediationAdConfiguration.adUnitId, SDK.ADMOB.name)
            AdLogger.logEvent(
                mediationAdConfiguration.reqId,
                EventType.AD_ECPM,
                adType,
                mediationAdConfiguration.placement.id,
                mediationAdConfiguration.adUnitId,
                sdk,
                extras = mutableMapOf("valueMicros" to it.valueMicros.toString(), "currencyCode" to it.currencyCode, "precision" to it.precisionType.toString()),
                configuration = mediationAdConfiguration
            )
        }
    }

    override fun onAdShowedFullScreenContent() {
        mediationCallback?.onVideoStart()
    }

    /**
     * The elvis branch runs both when no ad is loaded and when the context is not an Activity,
     * because the inner let then yields null; a loaded ad with a non-Activity context still
     * reports code 202.
     */
    override fun showAd(context: Context) {
        // The ad can only be shown from an Activity; otherwise report a show failure
        rewardedInterstitialAd?.let { rewardedInterstitialAd ->
            (context as? Activity)?.let {
                rewardedInterstitialAd.show(it) {
                    // Only the reward amount is forwarded; the reward type is not passed on.
                    mediationCallback?.onUserEarnedReward(Reward(it.amount))
                }
            }
        } ?: run {
            AdErrorReporter.report(202, "Failed to show ad", callback)
        }
    }
}
