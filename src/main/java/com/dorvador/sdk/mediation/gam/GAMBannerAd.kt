/*
 * Loads a Google Ad Manager banner for the mediation layer and forwards its events. loadAd creates
 * the AdManagerAdView, registers this object as its AdListener and starts the request, so the SDK
 * then calls onAdLoaded or onAdFailedToLoad. A successful load hands this ad to the load callback,
 * and the MediationCallback it returns receives clicks, impressions and paid revenue. Paid events
 * are also logged through AdLogger with the raw micros, currency and precision.
 */
package com.dorvador.sdk.mediation.gam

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
import com.dorvador.sdk.mediation.util.log
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdView

class GAMBannerAd(
    private val configuration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationBannerAd, MediationCallback>,
) : AdListener(), MediationBannerAd {

    /**
     * Created by loadAd and null before then, so destroy does nothing and view returns null if
     * they are called earlier.
     */
    private var adView: AdManagerAdView? = null
    override val adType: AdType = AdType.BANNER
    override val sdk: SDK = SDK.GAM
    override var adUnit: String? = null
    override val ttl: Long
        get() = configuration.ttl

    override fun destroy() {
        adView?.destroy()
    }

    fun loadAd() {
        val builder = AdLoader.Builder(configuration.context, configuration.adUnitId)
        // Candidate sizes come from the configured adaptive width and height, and all of them are
        // given to the view, so the request may be filled with any of those sizes.
        val sizes = getBannerAdSizes(
            configuration.adaptiveAdWidth,
            configuration.adaptiveAdHeight,
            configuration
        )
        adView = AdManagerAdView(configuration.context).apply {
            adUnitId = configuration.adUnitId
            setAdSizes(*sizes)
            adListener = this@GAMBannerAd
        }
        builder.withAdListener(this)
        adView?.loadAd(configuration.getAdRequest(configuration.adTargeting))
    }

    override fun onAdClicked() {
        super.onAdClicked()
        mediationCallback?.onAdClicked()
    }

    override var eCPM: Double? = configuration.eCPM

    override fun onAdFailedToLoad(error: LoadAdError) {
        super.onAdFailedToLoad(error)
        // Load failures go straight to the load callback with the SDK's code and message, and
        // mediationCallback stays null.
        callback.onFailure(AdError(error.code, error.message))
    }

    override fun onAdImpression() {
        super.onAdImpression()
        adView?.apply {
            // Registered when an impression happens. Each paid event turns valueMicros into
            // per-impression revenue via getRevenuePerImpression and reports it with the ad unit
            // ID and SDK name.
            setOnPaidEventListener { adValue ->
                mediationCallback?.onAdRevenuePaid(
                    getRevenuePerImpression(
                        adValue.valueMicros.toDouble(),
                        sdk
                    ), configuration.adUnitId, sdk.name
                )
                AdLogger.logEvent(
                    requestId = configuration.reqId,
                    eventType = EventType.AD_ECPM,
                    adType = adType,
                    placement = configuration.placement.id,
                    adUnitId = configuration.adUnitId,
                    sdk = sdk,
                    configuration = configuration,
                    extras =
                    mutableMapOf<String, String>().apply {
                        put("valueMicros", adValue.valueMicros.toString())
                        put("currencyCode", adValue.currencyCode)
                        put("precision", adValue.precisionType.toString())
                    }.also {
                        log(it.toString(), "ad impression ecpm")
                    }
                )
            }
        }
        mediationCallback?.onAdImpression()
    }

    /**
     * Null until onAdLoaded stores what callback.onSuccess returns, so any click or impression
     * that arrives earlier is dropped by the safe calls.
     */
    override var mediationCallback: MediationCallback? = null

    override fun onAdLoaded() {
        super.onAdLoaded()
        // The unit ID is copied from the view only after a successful load, so adUnit is null
        // until then.
        adUnit = adView?.adUnitId
        mediationCallback = callback.onSuccess(this)
        log(eCPM.toString(), "eCPM ")

    }

    override val view: View?
        get() = adView

}
