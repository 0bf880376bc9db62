/*
 * Wraps an ironSource LevelPlay rewarded ad as a MediationRewardedAd, and the same object listens
 * to that ad's events. loadAd creates the ad for the configured ad unit and starts loading it. The
 * SDK then calls onAdLoaded or onAdLoadFailed, which report the result to the load callback. After
 * a success, showAd displays the ad on an Activity. The display and reward events then forward
 * impression, video start, revenue, reward and video completion to the callback kept from
 * onSuccess.
 */
package com.dorvador.sdk.mediation.ironsource

import android.app.Activity
import android.content.Context
import com.dorvador.sdk.mediation.AdError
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
import com.dorvador.sdk.mediation.getFirstFewDecimalDigitsAsString
import com.dorvador.sdk.mediation.getRevenuePerImpression
import com.dorvador.sdk.mediation.admob.AdErrorReporter
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.rewarded.LevelPlayReward
import com.unity3d.mediation.rewarded.LevelPlayRewardedAd
import com.unity3d.mediation.rewarded.LevelPlayRewardedAdListener

class IronSourceRewardedAd(
    private val configuration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>
) : MediationRewardedAd, LevelPlayRewardedAdListener {
    override var adUnit: String? = null
    override var mediationCallback: MediationRewardedCallback? = null
    override var eCPM: Double? = null
    override val adType: AdType
        get() = AdType.REWARDED
    override val sdk: SDK
        get() = SDK.IRONSOURCE
    override val ttl: Long
        get() = configuration.ttl

    private var adBidPrice: Double? = null
    private var rewardedAd: LevelPlayRewardedAd? = null

    fun loadAd() {
        // The listener is attached before loading starts, so the load result is delivered here.
        rewardedAd = LevelPlayRewardedAd(configuration.adUnitId).also {
            it.setListener(this)
            it.loadAd()
        }
    }

    override fun destroy() {
        // Once the reference is cleared, showAd shows nothing because rewardedAd is null.
        rewardedAd = null
    }

    /**
     * Events go out in this order: impression, then video start, then revenue converted per
     * impression.
     */
    override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
        mediationCallback?.onAdImpression()
        mediationCallback?.onVideoStart()
        mediationCallback?.onAdRevenuePaid(
            getRevenuePerImpression(adInfo.revenue, SDK.IRONSOURCE),
            adInfo.adUnitId,
            SDK.IRONSOURCE.name
        )
    }

    /**
     * Every load failure is passed on with the LevelPlay error code and message.
     */
    override fun onAdLoadFailed(error: LevelPlayAdError) {
        callback.onFailure(AdError(error.errorCode, error.errorMessage))
    }

    override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
        // If onSuccess returns a callback that is not a MediationRewardedCallback, the safe cast
        // yields null. In that case, every later display and reward event is dropped.
        mediationCallback = callback.onSuccess(this) as? MediationRewardedCallback
        // eCPM stores the raw revenue, unlike the converted value sent in onAdDisplayed.
        eCPM = adInfo.revenue
        adUnit = adInfo.adUnitId
        AdLogger.logEvent(
            requestId = configuration.reqId,
            eventType = EventType.AD_ECPM,
            adType = adType,
            placement = configuration.placement.id,
            adUnitId = configuration.adUnitId,
            sdk = sdk,
            configuration = configuration,
            extras = mutableMapOf<String, String>().apply {
                // Revenue is logged in micros, cut to 4 decimal places, with the currency in USD.
                put("valueMicros", getFirstFewDecimalDigitsAsString(4, adInfo.revenue))
                put("currencyCode", "USD")
                put("precision", adInfo.precision)
            },
        )
    }

    /**
     * The reward is reported before video completion, using only the amount from LevelPlayReward.
     */
    override fun onAdRewarded(
        reward: LevelPlayReward,
        adInfo: LevelPlayAdInfo
    ) {
        mediationCallback?.onUserEarnedReward(Reward(reward.amount))
        mediationCallback?.onVideoComplete()
    }

    override fun showAd(context: Context) {
        // Showing needs an Activity. Any other Context reports error 101 through AdErrorReporter
        // with the load callback, and nothing is shown.
        if (context is Activity) {
            rewardedAd?.showAd(context, configuration.adUnitId)
        } else {
            AdErrorReporter.report(101, "Activity context is required", callback)
        }
    }
}
