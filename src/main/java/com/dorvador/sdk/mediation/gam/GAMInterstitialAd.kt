/*
 * Loads a Google Ad Manager interstitial and connects it to the mediation interfaces. loadAd
 * passes this object as the load callback. onAdLoaded keeps the ad, gets the event callback from
 * callback.onSuccess and attaches a FullScreenContentCallback that forwards clicks, opens, closes
 * and impressions. showAd must follow a successful load and needs an Activity; any other context
 * is reported as an error instead. Paid events are converted to per-impression revenue and logged
 * through AdLogger.
 */
package com.dorvador.sdk.mediation.gam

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
import com.dorvador.sdk.mediation.getRevenuePerImpression
import com.dorvador.sdk.mediation.util.log
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback

class GAMInterstitialAd(
    private val mediationAdConfiguration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationInterstitialAd, MediationCallback>,
) : AdManagerInterstitialAdLoadCallback(), MediationInterstitialAd {
    /**
     * Set only in onAdLoaded, so calling showAd before a successful load throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var interstitialAd: AdManagerInterstitialAd
    override val adType: AdType = AdType.INTERSTITIAL
    override val sdk: SDK = SDK.GAM
    override var adUnit: String? = null
    override val ttl: Long
        get() = mediationAdConfiguration.ttl

    override fun destroy() {

    }

    fun loadAd() {
        // Uses the same request builder as the banner: the configuration's targeting and the
        // publisher-provided ID.
        val request = mediationAdConfiguration.getAdRequest(mediationAdConfiguration.adTargeting)
        AdManagerInterstitialAd.load(
            mediationAdConfiguration.context,
            mediationAdConfiguration.adUnitId,
            request, this
        )
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        super.onAdFailedToLoad(error)
        // A failed load reports the SDK's code and message, and interstitialAd stays
        // uninitialized.
        callback.onFailure(AdError(error.code, error.message))
    }

    override fun showAd(context: Context) {
        // Only an Activity can show the ad. For any other Context, code 101 is reported to the
        // load callback through AdErrorReporter and nothing is shown.
        if (context is Activity)
            interstitialAd.show(context)
        else
            AdErrorReporter.report(
                code = 101,
                message = "Activity context is required",
                callback = callback
            )
    }

    override var eCPM: Double? = mediationAdConfiguration.eCPM
    override fun onAdLoaded(loadedAd: AdManagerInterstitialAd) {
        super.onAdLoaded(loadedAd)
        adUnit = loadedAd.adUnitId
        interstitialAd = loadedAd
        // The safe cast gives null when onSuccess returns a MediationCallback that is not a
        // MediationInterstitialCallback, and every forwarded event is then dropped.
        mediationCallback = callback.onSuccess(this) as? MediationInterstitialCallback
        // Attached at load time, before showAd can run, so every full-screen event from the first
        // show is caught.
        interstitialAd.fullScreenContentCallback =
            object : FullScreenContentCallback() {

                override fun onAdClicked() {
                    super.onAdClicked()
                    mediationCallback?.onAdClicked()
                }

                override fun onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent()
                    mediationCallback?.onAdClosed()
                }

                override fun onAdImpression() {
                    super.onAdImpression()
                    mediationCallback?.onAdImpression()
                    interstitialAd.apply {
                        // The paid listener is registered at impression time. Each paid event
                        // reports revenue derived from valueMicros and logs the micros, currency
                        // and precision as an AD_ECPM event.
                        setOnPaidEventListener { adValue ->
                            mediationCallback?.onAdRevenuePaid(
                                getRevenuePerImpression(
                                    adValue.valueMicros.toDouble(),
                                    sdk
                                ), mediationAdConfiguration.adUnitId, sdk.name
                            )
                            AdLogger.logEvent(
                                requestId = mediationAdConfiguration.reqId,
                                eventType = EventType.AD_ECPM,
                                adType = adType,
                                placement = mediationAdConfiguration.placement.id,
                                adUnitId = mediationAdConfiguration.adUnitId,
                                sdk = sdk,
                                configuration = mediationAdConfiguration,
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

                }

                override fun onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent()
                    mediationCallback?.onAdOpened()
                }
            }

    }

    /**
     * Null until onAdLoaded, and it stays null if the cast there fails.
     */
    override var mediationCallback: MediationInterstitialCallback? = null
}
