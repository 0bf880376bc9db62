/*
 * Adapts a Google Mobile Ads rewarded interstitial ad to the mediation rewarded-ad interface for
 * GAM. loadAd builds a request from the configuration's targeting and starts the load. When the ad
 * arrives, the instance is stored, becomes the ad's full-screen callback and is handed to the load
 * callback, whose returned rewarded callback receives all later events. A failed load or show
 * reports an error through the same load callback. Revenue listening begins only after the first
 * impression.
 */
package com.dorvador.sdk.mediation.gam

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
import com.dorvador.sdk.mediation.admob.AdErrorReporter
import com.dorvador.sdk.mediation.util.log
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback

class GAMRewardedInterstitialAd(
    private val mediationAdConfiguration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>
) : FullScreenContentCallback(), MediationRewardedAd {

    /**
     * Non-null only between a successful load and destroy or a later failed load; both showAd and
     * the paid listener depend on it.
     */
    private var rewardedInterstitialAd: RewardedInterstitialAd? = null
    override var adUnit: String? = null
    /**
     * Filled from the return value of onSuccess; if that is not a MediationRewardedCallback, it
     * stays null and events go nowhere.
     */
    override var mediationCallback: MediationRewardedCallback? = null
    /**
     * Initialised from the configuration's eCPM but declared var, so it can change after
     * construction.
     */
    override var eCPM = mediationAdConfiguration.eCPM

    override fun destroy() {
        // Only drops the reference; a later showAd then reports code 202 instead of showing.
        rewardedInterstitialAd = null
    }

    override val adType: AdType
        get() = AdType.REWARDED_INTERSTITIAL

    override val sdk: SDK
        get() = SDK.GAM

    override val ttl: Long
        get() = mediationAdConfiguration.ttl

    fun loadAd() {
        val adRequest = mediationAdConfiguration.getAdRequest(mediationAdConfiguration.adTargeting)
        RewardedInterstitialAd.load(mediationAdConfiguration.context,
                mediationAdConfiguration.adUnitId,
                adRequest,
                object : RewardedInterstitialAdLoadCallback() {
                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        rewardedInterstitialAd = null
                        // Reported with code 201, and onSuccess is not called for this attempt.
                        AdErrorReporter.report(201, "Failed to load ad", callback)
                    }

                    override fun onAdLoaded(ad: RewardedInterstitialAd) {
                        adUnit = ad.adUnitId
                        rewardedInterstitialAd = ad
                        // Without this, show, impression, click and dismiss events would not reach
                        // the overrides in this class.
                        rewardedInterstitialAd?.fullScreenContentCallback = this@GAMRewardedInterstitialAd
                        // A mismatched callback type yields null here rather than throwing.
                        mediationCallback = callback.onSuccess(this@GAMRewardedInterstitialAd) as? MediationRewardedCallback
                    }
                })
    }

    override fun onAdClicked() {
        mediationCallback?.onAdClicked()
        super.onAdClicked()
    }

    override fun onAdDismissedFullScreenContent() {
        // Every dismissal reports closed followed by complete; whether a reward was earned is
        // signalled separately from show.
        mediationCallback?.onVideoClosed()
        mediationCallback?.onVideoComplete()
    }

    override fun onAdFailedToShowFullScreenContent(p0: AdError) {
        // Uses code 202, the same code showAd uses when it cannot start the ad.
        AdErrorReporter.report(202, "Failed to show ad", callback)
        super.onAdFailedToShowFullScreenContent(p0)
    }

    override fun onAdImpression() {
        // Each impression sets a fresh paid-event listener on the held ad. The listener sends the
        // converted micros value to onAdRevenuePaid and logs the raw value, currency code and
        // precision type.
        rewardedInterstitialAd?.onPaidEventListener = OnPaidEventListener { adValue ->
            mediationCallback?.onAdRevenuePaid(
                getRevenuePerImpression(adValue.valueMicros.toDouble(), SDK.GAM),
                mediationAdConfiguration.adUnitId,
                SDK.GAM.name
            )
            AdLogger.logEvent(
                requestId = mediationAdConfiguration.reqId,
                eventType = EventType.AD_ECPM,
                adType = adType,
                placement = mediationAdConfiguration.placement.id,
                adUnitId = mediationAdConfiguration.adUnitId,
                sdk = sdk,
                configuration = mediationAdConfiguration,
                extras = mapOf(
                    "valueMicros" to adValue.valueMicros.toString(),
                    "currencyCode" to adValue.currencyCode,
                    "precision" to adValue.precisionType.toString()
                ).also { log(it.toString(), "ad impression ecpm") }
            )
        }
        // Forwarded after the paid listener is in place, then passed on to the base callback.
        mediationCallback?.onAdImpression()
        super.onAdImpression()
    }

    override fun onAdShowedFullScreenContent() {
        mediationCallback?.onVideoStart()
    }

    override fun showAd(context: Context) {
        // The nested let runs show only when an ad is held and the context is an Activity. Either
        // missing piece leaves didShowAd null.
        val didShowAd = rewardedInterstitialAd?.let { ad ->
            (context as? Activity)?.let { activity ->
                rewardedInterstitialAd?.fullScreenContentCallback = this
                // Each reward event is wrapped as a Reward carrying only the item's amount and
                // forwarded to the mediation callback.
                ad.show(activity) { rewardItem ->
                    mediationCallback?.onUserEarnedReward(
                        Reward(amount = rewardItem.amount)
                    )
                }
            }
        }
        if (didShowAd == null) {
            AdErrorReporter.report(202, "Failed to show ad", callback)
        }
    }
}
