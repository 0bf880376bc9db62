/*
 * Wraps a Google Mobile Ads rewarded ad as a mediation rewarded ad for the GAM network. loadAd
 * requests an ad using the configuration's context, unit id and targeting. On success, the
 * instance registers itself as the ad's full-screen callback, passes itself to the load callback
 * and keeps the rewarded callback that comes back. showAd displays the held ad, and its
 * full-screen events, reward and paid revenue are forwarded to that callback. Load and show
 * failures go to the error reporter instead.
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
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

class GAMRewardedAd(
    private val mediationAdConfiguration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>
) : FullScreenContentCallback(), MediationRewardedAd {

    /**
     * Set only by a successful load and cleared by a failed load or destroy; showAd treats null as
     * nothing to show.
     */
    private var rewardedAd: RewardedAd? = null
    override var adUnit: String? = null
    /**
     * Stays null until onSuccess returns a MediationRewardedCallback, and while null every
     * forwarded event is dropped.
     */
    override var mediationCallback: MediationRewardedCallback? = null
    override var eCPM = mediationAdConfiguration.eCPM

    override fun destroy() {
        // After this, showAd finds no ad and reports a show failure.
        rewardedAd = null
    }

    override val adType: AdType
        get() = AdType.REWARDED

    override val sdk: SDK
        get() = SDK.GAM

    override val ttl: Long
        get() = mediationAdConfiguration.ttl

    fun loadAd() {
        val adRequest = mediationAdConfiguration.getAdRequest(mediationAdConfiguration.adTargeting)
        RewardedAd.load(
            mediationAdConfiguration.context,
            mediationAdConfiguration.adUnitId,
            adRequest,
            object : RewardedAdLoadCallback() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    rewardedAd = null
                    // Load failures go out as code 201 through the load callback in place of
                    // onSuccess.
                    AdErrorReporter.report(
                        201,
                        "Failed to load ad",
                        callback
                    )
                }

                override fun onAdLoaded(ad: RewardedAd) {
                    adUnit = ad.adUnitId
                    rewardedAd = ad
                    // Routes the ad's full-screen events to this instance's overrides below.
                    rewardedAd?.fullScreenContentCallback = this@GAMRewardedAd
                    // The as? cast leaves mediationCallback null when onSuccess returns a callback
                    // of another type.
                    mediationCallback = callback.onSuccess(this@GAMRewardedAd) as? MediationRewardedCallback
                }
            })
    }

    override fun onAdClicked() {
        mediationCallback?.onAdClicked()
        super.onAdClicked()
    }

    override fun onAdDismissedFullScreenContent() {
        // Dismissal reports closed and then complete; the reward arrives separately through the
        // listener given to show.
        mediationCallback?.onVideoClosed()
        mediationCallback?.onVideoComplete()
    }

    override fun onAdFailedToShowFullScreenContent(p0: AdError) {
        AdErrorReporter.report(202, "Failed to show ad", callback)
        super.onAdFailedToShowFullScreenContent(p0)
    }

    override fun onAdImpression() {
        // The paid listener is installed at impression time and replaces any earlier one. Each
        // paid event converts valueMicros to a Double for getRevenuePerImpression and forwards the
        // result with the unit id and network name.
        rewardedAd?.onPaidEventListener = OnPaidEventListener { adValue ->
            mediationCallback?.onAdRevenuePaid(
                getRevenuePerImpression(adValue.valueMicros.toDouble(), SDK.GAM),
                mediationAdConfiguration.adUnitId,
                SDK.GAM.name
            )
            // The raw micros, currency and precision are logged as strings under AD_ECPM.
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
        mediationCallback?.onAdImpression()
        super.onAdImpression()
    }

    override fun onAdShowedFullScreenContent() {
        mediationCallback?.onVideoStart()
    }

    override fun showAd(context: Context) {
        // didShowAd becomes Unit once show is called, and stays null when no ad is held or the
        // context is not an Activity.
        val didShowAd = rewardedAd?.let { ad ->
            (context as? Activity)?.let { activity ->
                rewardedAd?.fullScreenContentCallback = this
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
