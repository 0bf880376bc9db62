/*
 * Wraps a LevelPlay interstitial behind the SDK's MediationInterstitialAd interface. loadAd
 * creates the LevelPlay ad with this object as its listener and starts a load. onAdLoaded takes
 * the callback from the load callback's onSuccess, then records and logs the revenue. Later
 * display, click and close events are forwarded to that callback. showAd needs an Activity and
 * shows only an ad that LevelPlay reports as ready.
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
import com.dorvador.sdk.mediation.MediationInterstitialAd
import com.dorvador.sdk.mediation.MediationInterstitialCallback
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.admob.AdErrorReporter
import com.dorvador.sdk.mediation.getFirstFewDecimalDigitsAsString
import com.dorvador.sdk.mediation.getRevenuePerImpression
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener

class IronSourceInterstitialAd(
    private val configuration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationInterstitialAd, MediationCallback>,
) : MediationInterstitialAd, LevelPlayInterstitialAdListener {

    private var adBidPrice: Double? = null
    private var interstitialAd: LevelPlayInterstitialAd? = null
    override var eCPM: Double? = null
    override var mediationCallback: MediationInterstitialCallback? = null
    override val adType: AdType
        get() = AdType.INTERSTITIAL
    override val sdk: SDK
        get() = SDK.IRONSOURCE
    override val ttl: Long
        get() = configuration.ttl

    override var adUnit: String? = null

    /**
     * Only drops the reference; no LevelPlay call is made here.
     */
    override fun destroy() {
        interstitialAd = null
    }


    fun loadAd() {
        // Each call replaces any earlier LevelPlay ad with a new one.
        interstitialAd = LevelPlayInterstitialAd(configuration.adUnitId).apply {
            setListener(this@IronSourceInterstitialAd)
        }
        interstitialAd?.loadAd()
    }

    override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
        // If onSuccess returns a callback that is not a MediationInterstitialCallback, the cast
        // yields null, and display, click and close events are then dropped.
        mediationCallback = callback.onSuccess(this) as? MediationInterstitialCallback
        eCPM = adInfo.getRevenue()
        adUnit = adInfo.getAdUnitId()
        AdLogger.logEvent(
            requestId = configuration.reqId,
            eventType = EventType.AD_ECPM,
            adType = adType,
            placement = configuration.placement.id,
            adUnitId =  configuration.adUnitId,
            sdk = sdk,
            configuration = configuration,
            extras = mapOf(
                "valueMicros" to getFirstFewDecimalDigitsAsString(4, adInfo.getRevenue()),
                "currencyCode" to "USD",
                "precision" to adInfo.getPrecision()

            )
        )
    }

    override fun onAdLoadFailed(error: LevelPlayAdError) {
        // Failures reach the load callback as an AdError carrying LevelPlay's code and message.
        callback.onFailure(AdError(error.getErrorCode(), error.getErrorMessage()))
    }

    override fun onAdDisplayFailed(error: LevelPlayAdError, adInfo: LevelPlayAdInfo) {
        // Display failures are not forwarded to mediationCallback; only the listener's default
        // runs.
        super.onAdDisplayFailed(error, adInfo)
    }

    override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
        mediationCallback?.onAdImpression()
        // The impression is reported before the revenue, and the revenue passes through
        // getRevenuePerImpression first.
        mediationCallback?.onAdRevenuePaid(
            getRevenuePerImpression(adInfo.getRevenue(), sdk),
            adInfo.adUnitId, sdk.name
        )
    }

    override fun onAdClicked(adInfo: LevelPlayAdInfo) {
        mediationCallback?.onAdClicked()
        super.onAdClicked(adInfo)
    }

    override fun onAdClosed(adInfo: LevelPlayAdInfo) {
        mediationCallback?.onAdClosed()
        super.onAdClosed(adInfo)
    }

    override fun showAd(context: Context) {
        if (context is Activity) {
            // With an Activity but no ready ad, nothing is shown and nothing is reported.
            if (interstitialAd?.isAdReady() == true) {
                interstitialAd?.showAd(context)
            }
        } else {
            // A non-Activity context is reported with code 101 through AdErrorReporter, using the
            // load callback.
            AdErrorReporter.report(
                code = 101,
                message = "Activity context is required",
                callback = callback
            )
        }
    }

}
