/*
 * Loads a Google Ad Manager app-open ad and adapts it to the mediation app-open interface. loadAd
 * passes this object as the load listener, and onAdFailedToLoad reports errors to the load
 * callback. onAdLoaded keeps the ad and its unit id, attaches a full-screen listener, and only
 * then calls onSuccess to obtain mediationCallback. When the ad is dismissed the reference is
 * cleared and loadAd runs again on the same instance; that reload keeps mediationCallback and
 * answers the load callback no more.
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
import com.google.android.gms.ads.appopen.AppOpenAd

class GamAppOpenAd(
    private val configuration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationAppOpenAd, MediationCallback>,
) : AppOpenAd.AppOpenAdLoadCallback(),
    MediationAppOpenAd {
    override val adType: AdType = AdType.APP_OPEN
    override val ttl: Long = configuration.ttl
    override val sdk: SDK = SDK.GAM
    override var eCPM: Double? = configuration.eCPM
    /**
     * Nullable, so showAd before a load, or after a dismissal or show failure has cleared it, does
     * nothing to the ad itself.
     */
    private var appOpenAd: AppOpenAd? = null
    override var mediationCallback: MediationAppOpenCallback? = null
    /**
     * Set from the loaded ad's own unit id in onAdLoaded and null before that.
     */
    override var adUnit: String? = null
    /** Set by the first successful load; a reload after a dismissal does not answer the load again. */
    private var loadAnswered = false
    fun loadAd() {
        AppOpenAd.load(
            configuration.context,
            configuration.adUnitId,
            configuration.getAdRequest(configuration.adTargeting),
            this,
        )
    }

    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        super.onAdFailedToLoad(loadAdError)
        if (!loadAnswered) callback.onFailure(AdError(loadAdError.code, loadAdError.message))
    }

    override fun destroy() {
    }

    override fun showAd(context: Context) {
        if (context is Activity) {
            // onAdOpened is sent right after show is requested, when an ad is held, rather than
            // from the SDK's showed event.
            appOpenAd?.let {
                it.show(context)
                mediationCallback?.onAdOpened()
            }
        } else {
            // A context that is not an Activity goes to mediationCallback with code 101, while
            // load failures go to the load callback.
            mediationCallback?.onFailure(AdError(101, "Activity context is required"))
        }
    }

    override fun onAdLoaded(ad: AppOpenAd) {
        super.onAdLoaded(ad)
        adUnit = ad.adUnitId
        appOpenAd = ad
        appOpenAd?.fullScreenContentCallback =
            object : FullScreenContentCallback() {
                override fun onAdClicked() {
                    mediationCallback?.onAdClicked()
                }

                override fun onAdDismissedFullScreenContent() {
                    // Clearing the reference before reloading keeps a dismissed ad from being
                    // shown twice, and the replacement is stored when the new load finishes.
                    appOpenAd = null
                    mediationCallback?.onAdClosed()

                    loadAd() // This will prepare a new ad
                }

                override fun onAdFailedToShowFullScreenContent(adError: com.google.android.gms.ads.AdError) {
                    appOpenAd = null
                    mediationCallback?.onFailure(AdError(adError.code, adError.message))
                }

                override fun onAdShowedFullScreenContent() {
                    // The impression is reported from the showed event, and the paid-event
                    // listener is attached at the same moment.
                    mediationCallback?.onAdImpression()
                    // Called when ad is shown.
                    appOpenAd?.setOnPaidEventListener { adValue ->

                        mediationCallback?.onAdRevenuePaid(
                            getRevenuePerImpression(adValue.valueMicros.toDouble(), SDK.GAM),
                            configuration.adUnitId,
                            SDK.GAM.name
                        )

                        // Each paid event also logs an AD_ECPM event carrying the raw micros
                        // value, currency and precision as strings.
                        AdLogger.logEvent(
                            configuration.reqId,
                            EventType.AD_ECPM,
                            adType,
                            configuration.placement.id,
                            configuration.adUnitId,
                            sdk,
                            configuration = configuration,
                            extras = buildMap {
                                put("valueMicros", adValue.valueMicros.toString())
                                put("currencyCode", adValue.currencyCode)
                                put("precision", adValue.precisionType.toString())
                            }
                        )
                    }
                }
            }

        // Called last, after the listener is in place, and only for the first load. A result that
        // is not a MediationAppOpenCallback leaves mediationCallback null and silences every
        // forwarded event.
        if (!loadAnswered) mediationCallback = callback.onSuccess(this) as? MediationAppOpenCallback
        loadAnswered = true
    }
}
