/*
 * Wraps a Google Mobile Ads interstitial in the mediation layer's MediationInterstitialAd
 * contract. loadAd starts the request with this object as the load callback. onAdLoaded stores the
 * ad, hands this wrapper to callback.onSuccess and keeps the returned
 * MediationInterstitialCallback, which then receives the clicks, impressions, opens, closes and
 * paid revenue from the full-screen callbacks. A load failure goes to callback.onFailure with
 * AdMob's own code and message. showAd depends on onAdLoaded having run first, because
 * interstitialAd is only assigned there.
 */
package com.dorvador.sdk.mediation.admob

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
import com.dorvador.sdk.mediation.getRevenuePerImpression
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

internal class AdMobInterstitialAd(
    private val mediationAdConfiguration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationInterstitialAd, MediationCallback>
) : MediationInterstitialAd, InterstitialAdLoadCallback() {

    override val adType: AdType
        get() = AdType.INTERSTITIAL

    override val sdk: SDK
        get() = SDK.ADMOB

    override val ttl: Long = mediationAdConfiguration.ttl

    override var eCPM: Double? = mediationAdConfiguration.eCPM

    /**
     * Only assigned in onAdLoaded, so reading it before a successful load throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var interstitialAd: InterstitialAd
    /**
     * Stays null until a load succeeds. It also stays null when onSuccess returns something that
     * is not a MediationInterstitialCallback, and then every forwarded event is dropped by the ?.
     * calls.
     */
    override var mediationCallback: MediationInterstitialCallback? = null

    override val adUnit: String?
        get() = mediationAdConfiguration.adUnitId

    override fun destroy() {}

    fun loadAd() {
        val adRequest = AdRequest.Builder().build()
        // Passing this as the InterstitialAdLoadCallback makes the result arrive in onAdLoaded or
        // onAdFailedToLoad below.
        InterstitialAd.load(mediationAdConfiguration.context, mediationAdConfiguration.adUnitId, adRequest, this)
    }

    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        super.onAdFailedToLoad(loadAdError)
        callback.onFailure(AdError(loadAdError.code, loadAdError.message))
    }

    override fun showAd(context: Context) {
        if (context is Activity) {
            interstitialAd.show(context)
        } else {
            // The interstitial can only be shown from an Activity, so any other context is
            // reported with code 101 through the load callback.
            AdErrorReporter.report(101, "Activity context is required", callback)
        }
    }

    override fun onAdLoaded(ad: InterstitialAd) {
        super.onAdLoaded(ad)

        interstitialAd = ad
        // mediationCallback is set before the full-screen callback is attached, so events raised
        // after showing already have a receiver.
        mediationCallback = callback.onSuccess(this) as? MediationInterstitialCallback
        interstitialAd.fullScreenContentCallback = object : FullScreenContentCallback() {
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

                // The paid-event listener is only attached once an impression is recorded. Each
                // paid value is reported as revenue, converted through getRevenuePerImpression,
                // and is also logged as an AD_ECPM event.
                interstitialAd.onPaidEventListener = OnPaidEventListener { adValue ->
                    mediationCallback?.onAdRevenuePaid(getRevenuePerImpression(adValue.valueMicros.toDouble(), SDK.ADMOB), mediationAdConfiguration.adUnitId, SDK.ADMOB.name)
                    AdLogger.logEvent(
                        mediationAdConfiguration.reqId,
                        EventType.AD_ECPM,
                        adType,
                        mediationAdConfiguration.placement.id,
                        mediationAdConfiguration.adUnitId,
                        sdk,
                        configuration = mediationAdConfiguration,
                        extras = buildMap {
                            // The raw micros value is logged unconverted as a string, alongside
                            // the currency and precision.
                            put("valueMicros", adValue.valueMicros.toString())
                            put("currencyCode", adValue.currencyCode)
                            put("precision", adValue.precisionType.toString())
                        }
                    )
                }
            }

            override fun onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent()
                mediationCallback?.onAdOpened()
            }
        }
    }
}
