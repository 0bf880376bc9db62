/*
 * Loads a Google Ad Manager interstitial and exposes it through the app-open mediation interface,
 * tagged as the unified app-open type. loadAd builds a request from the configuration and passes
 * this object as the load listener, so the SDK replies through onAdLoaded or onAdFailedToLoad. On
 * success the loaded ad is stored and the result of the load callback's onSuccess becomes
 * mediationCallback. A full-screen listener then forwards clicks, opens, closes, impressions,
 * show failures and paid revenue to that callback. showAd has to come after a successful load
 * because it reads the lateinit ad.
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
import com.dorvador.sdk.mediation.MediationAppOpenAd
import com.dorvador.sdk.mediation.MediationAppOpenCallback
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.getRevenuePerImpression
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback

/**
 * The same instance acts as the SDK's load listener and as the mediation ad, so it is handed both
 * to AdManagerInterstitialAd.load and to callback.onSuccess.
 */
class GAMUnifiedAoiAd(
    private val mediationAdConfiguration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationAppOpenAd, MediationCallback>
) : AdManagerInterstitialAdLoadCallback(), MediationAppOpenAd {

    override val adType: AdType = AdType.UNIFIED_AOI
    override val ttl: Long = mediationAdConfiguration.ttl
    override val sdk: SDK = SDK.GAM
    override val eCPM: Double? = mediationAdConfiguration.eCPM
    /**
     * Null until onAdLoaded. It stays null if onSuccess returns something that is not a
     * MediationAppOpenCallback, and then the safe calls below drop every event.
     */
    override var mediationCallback: MediationAppOpenCallback? = null
    /**
     * Assigned only in onAdLoaded, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var interstitialAd: AdManagerInterstitialAd

    fun loadAd() {
        val request = mediationAdConfiguration.getAdRequest(
            mediationAdConfiguration.adTargeting
        )

        AdManagerInterstitialAd
            .load(
                mediationAdConfiguration.context,
                mediationAdConfiguration.adUnitId,
                request,
                this
            )
    }

    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        super.onAdFailedToLoad(loadAdError)
        // Load errors keep the SDK's numeric code and message, and mediationCallback is never set
        // on this path.
        callback.onFailure(AdError(loadAdError.code, loadAdError.message))
    }

    override fun destroy() {
    }

    override fun showAd(context: Context) {
        if (context is Activity) {
            interstitialAd.show(context)
        } else {
            // Any context that is not an Activity is reported with code 101 through
            // mediationCallback, as a show failure.
            mediationCallback?.onFailure(AdError(101, "Activity context is required"))
        }
    }

    override fun onAdLoaded(ad: AdManagerInterstitialAd) {
        super.onAdLoaded(ad)
        interstitialAd = ad
        // onSuccess runs before the full-screen listener is attached, so the callback it returns
        // is already in place when the listener forwards events.
        mediationCallback = callback.onSuccess(this) as? MediationAppOpenCallback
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
                    // The paid-event listener is attached inside onAdImpression rather than at
                    // load. Each paid event sends revenue computed by getRevenuePerImpression from
                    // the micros value, together with the ad unit id and the SDK name.
                    interstitialAd.setOnPaidEventListener { adValue ->
                        mediationCallback?.onAdRevenuePaid(
                            getRevenuePerImpression(adValue.valueMicros.toDouble(), SDK.GAM),
                            mediationAdConfiguration.adUnitId,
                            SDK.GAM.name
                        )

                        AdLogger.logEvent(
                            mediationAdConfiguration.reqId,
                            EventType.AD_ECPM,
                            adType,
                            mediationAdConfiguration.placement.id,
                            mediationAdConfiguration.adUnitId,
                            sdk,
                            configuration = mediationAdConfiguration,
                            extras = buildMap {
                                // The raw micros, currency and precision are logged as strings,
                                // next to the converted revenue that goes to the callback.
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

                override fun onAdFailedToShowFullScreenContent(adError: com.google.android.gms.ads.AdError) {
                    mediationCallback?.onFailure(AdError(adError.code, adError.message))
                }
            }
    }
}
