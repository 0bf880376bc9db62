/*
 * Wraps an AdMob banner as a MediationBannerAd whose view is an AdManagerAdView created in loadAd.
 * The wrapper is itself that view's AdListener, so load results, clicks and impressions arrive
 * here. Failures go to the load callback, and events after success go to the MediationCallback
 * that callback.onSuccess returns. Revenue is reported for each paid event once an impression has
 * happened.
 */
package com.dorvador.sdk.mediation.admob

import android.view.View

import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.AdLogger
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.EventType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationBannerAd
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.getBannerAdSizes
import com.dorvador.sdk.mediation.getRevenuePerImpression
import com.dorvador.sdk.mediation.gam.getAdRequest
import com.dorvador.sdk.mediation.util.log
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdView

class AdMobBannerAd(
    private val configuration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationBannerAd, MediationCallback>
) : AdListener(), MediationBannerAd {

    /**
     * Starts from the configured eCPM and can be overwritten later through AdMobAdapter.setAdeCPM.
     */
    override var eCPM: Double? = configuration.eCPM
    override val adType: AdType
        get() = AdType.BANNER
    override val adUnit: String?
        get() = configuration.adUnitId
    override val sdk: SDK
        get() = SDK.ADMOB
    override val ttl: Long
        get() = configuration.ttl
    /**
     * Null until loadAd runs; this is the same adView that destroy tears down.
     */
    override val view: View?
        get() = adView

    private var adView: AdManagerAdView? = null

    override var mediationCallback: MediationCallback? = null

    override fun destroy() {
        adView?.destroy()
    }

    fun loadAd() {
        val adLoaderBuilder = AdLoader.Builder(configuration.context, configuration.adUnitId)
        // Sizes come from the configured adaptive width and height, and the spread operator passes
        // the array as the varargs setAdSizes expects.
        val sizes = getBannerAdSizes(configuration.adaptiveAdWidth, configuration.adaptiveAdHeight, configuration)
        adView = AdManagerAdView(configuration.context).apply {
            adUnitId = configuration.adUnitId
            setAdSizes(*sizes)
            // Registering this wrapper as the listener is what routes the view's load, click and
            // impression events to the overrides below.
            adListener = this@AdMobBannerAd
        }
        adLoaderBuilder.withAdListener(this)
        adView?.loadAd(configuration.getAdRequest(configuration.adTargeting))
    }

    override fun onAdClicked() {
        super.onAdClicked()
        // A click before onAdLoaded finds mediationCallback still null and is not forwarded.
        mediationCallback?.onAdClicked()
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        super.onAdFailedToLoad(error)
        callback.onFailure(AdError(error.code, error.message))
    }

    override fun onAdImpression() {
        super.onAdImpression()
        mediationCallback?.onAdImpression()
        // The paid listener is registered again on each impression, replacing any earlier one on
        // the view. Each paid event reports revenue and logs an AD_ECPM event with the raw micros,
        // currency code and precision.
        adView?.setOnPaidEventListener {
            mediationCallback?.onAdRevenuePaid(
                value = getRevenuePerImpression(it.valueMicros.toDouble(), sdk = SDK.ADMOB),
                adUnitId = configuration.adUnitId,
                network = sdk.name
            )
            AdLogger.logEvent(
                configuration.reqId, EventType.AD_ECPM, adType, configuration.placement.id, configuration.adUnitId, sdk,
                configuration = configuration,
                extras = mapOf(
                    "valueMicros" to it.valueMicros.toString(),
                    "currencyCode" to it.currencyCode,
                    "precision" to it.precisionType.toString()
                ).also { map -> log(map.toString(), "ad impression ecpm") }
            )
        }
    }

    override fun onAdLoaded() {
        super.onAdLoaded()
        // The returned callback is kept for later click, impression and revenue events; before
        // this point those events reach no mediation callback.
        this.mediationCallback = callback.onSuccess(this)
    }
}
