/*
 * Adapts an AppLovin MAX rewarded ad to the mediation interfaces. loadAd obtains the MaxRewardedAd
 * for the configured unit, registers this object as its listener and starts loading. onAdLoaded
 * records revenue and unit, logs an eCPM event and hands this object to the load callback; the
 * rewarded callback that comes back then receives impressions, clicks, close, revenue and reward
 * events. Revenue is reported when the user is rewarded, not when the ad is displayed.
 */
package com.dorvador.sdk.mediation.applovin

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
import com.dorvador.sdk.mediation.admob.AdErrorReporter
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd

internal class AppLovinRewardedAd(
    private val mediationAdConfiguration: MediationAdConfiguration,
    private val mediationAdLoadCallback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>
) :
    MediationRewardedAd, MaxRewardedAdListener {

    override val sdk = SDK.APPLOVIN
    override val adType = AdType.REWARDED

    override var eCPM: Double? = null
    override var adUnit: String? = null

    /**
     * Null until a successful load's onSuccess result passes the safe cast to
     * MediationRewardedCallback; while it is null, every event below is skipped.
     */
    override var mediationCallback: MediationRewardedCallback? = null
    override val ttl: Long
        get() = mediationAdConfiguration.ttl

    private var rewardedAd: MaxRewardedAd? = null

    fun loadAd() {
        // getInstance needs an Activity, so the configuration's context must be one; otherwise the
        // cast throws ClassCastException.
        rewardedAd =
            MaxRewardedAd.getInstance(
                mediationAdConfiguration.adUnitId,
                mediationAdConfiguration.context as Activity
            )

        // The listener is set before loadAd, so load results reach this class.
        rewardedAd?.setListener(this)
        rewardedAd?.loadAd()
    }

    override fun destroy() {
    }

    override fun showAd(context: Context) {
        // A null ad and an ad that is not ready both fail this check. The context parameter is not
        // passed on to the SDK; the Activity given to getInstance is the one involved.
        if (rewardedAd?.isReady == true) {
            rewardedAd?.showAd()
        } else {
            // When the ad is not ready, code 207 is reported through the load callback and nothing
            // is shown.
            AdErrorReporter.report(
                207,
                "Ad was not ready to be shown",
                mediationAdLoadCallback
            )
        }
    }

    override fun onAdLoaded(ad: MaxAd) {
        eCPM = ad.revenue
        adUnit = ad.adUnitId

        AdLogger.logEvent(
            requestId = mediationAdConfiguration.reqId,
            eventType = EventType.AD_ECPM,
            adType = adType,
            placement = mediationAdConfiguration.placement.id,
            adUnitId = mediationAdConfiguration.adUnitId,
            sdk = sdk,
            configuration = mediationAdConfiguration,
            extras = buildMap<String, String> {
                // Revenue in micros is cut to four decimal places and kept as text, labelled USD.
                this["valueMicros"] = getFirstFewDecimalDigitsAsString(4, ad.revenue)
                this["currencyCode"] = "USD"
                this["precision"] = ad.revenuePrecision
            }
        )
        // onSuccess comes after eCPM and adUnit are set, so the caller sees a fully described ad.
        mediationCallback = mediationAdLoadCallback.onSuccess(this) as? MediationRewardedCallback
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        mediationAdLoadCallback.onFailure(AdError(error.code, error.message))
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
    }

    override fun onAdDisplayed(ad: MaxAd) {
        // Display reports only an impression here; revenue is reported in onUserRewarded.
        mediationCallback?.onAdImpression()
    }

    override fun onAdClicked(ad: MaxAd) {
        mediationCallback?.onAdClicked()
    }

    override fun onAdHidden(ad: MaxAd) {
        // The SDK's hidden event is reported as the video closing.
        mediationCallback?.onVideoClosed()
    }

    override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
        // Revenue is reported before the reward, using the ad's revenue and unit id.
        mediationCallback?.onAdRevenuePaid(
            value = ad.revenue, adUnitId = ad.adUnitId,
            network = SDK.APPLOVIN.name
        )
        // Only the reward amount is passed on, wrapped in a Reward.
        mediationCallback?.onUserEarnedReward(
            Reward(
                reward.amount
            )
        )
    }
}
