/*
 * Adapts an AppLovin MAX interstitial to the mediation interfaces. loadAd creates the
 * MaxInterstitialAd, registers this object as its listener and starts loading. onAdLoaded records
 * revenue and unit, logs an eCPM event and calls the load callback, whose returned interstitial
 * callback then receives clicks, impressions, revenue and close events. showAd must come after a
 * successful load; until the SDK reports the ad ready, it reports an error through the load
 * callback instead.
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
import com.dorvador.sdk.mediation.MediationInterstitialAd
import com.dorvador.sdk.mediation.MediationInterstitialCallback
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.getFirstFewDecimalDigitsAsString
import com.dorvador.sdk.mediation.admob.AdErrorReporter
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd

internal class AppLovinInterstitialAd(
    private val mediationAdConfiguration: MediationAdConfiguration,
    private val mediationAdLoadCallback: MediationAdLoadCallback<MediationInterstitialAd, MediationCallback>
) :
    MediationInterstitialAd, MaxAdListener {

    /**
     * Set from onSuccess through a safe cast. If the returned callback is not a
     * MediationInterstitialCallback it stays null, and every later event is skipped.
     */
    override var mediationCallback: MediationInterstitialCallback? =
        null

    override val sdk = SDK.APPLOVIN
    override val adType = AdType.INTERSTITIAL
    override val ttl: Long
        get() = mediationAdConfiguration.ttl

    override var eCPM: Double? = null
    override var adUnit: String? = null

    /**
     * Null until loadAd runs, which makes showAd take the error branch.
     */
    private var interstitialAd: MaxInterstitialAd? = null

    fun loadAd() {
        interstitialAd =
            MaxInterstitialAd(
                mediationAdConfiguration.adUnitId,
                mediationAdConfiguration.context
            )
                .apply {
                    // The listener is registered before loading, so no load result can arrive
                    // unheard.
                    this.setListener(this@AppLovinInterstitialAd)
                    loadAd()
                }
    }

    override fun destroy() {
        interstitialAd?.destroy()
    }

    override fun showAd(context: Context) {
        // A null ad yields null here, which is not equal to true, so it is handled the same as an
        // ad that is not ready.
        if (interstitialAd?.isReady == true) {
            // The context must be an Activity; any other Context makes the cast throw
            // ClassCastException.
            interstitialAd?.showAd(context as Activity)
        } else {
            // When the ad is not ready, code 107 is reported through the load callback and nothing
            // is shown.
            AdErrorReporter.report(
                107,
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
                // Revenue in micros, cut to four decimal places, is stored as text; currency USD.
                this["valueMicros"] = getFirstFewDecimalDigitsAsString(4, ad.revenue)
                this["currencyCode"] = "USD"
                this["precision"] = ad.revenuePrecision

            }
        )

        // onSuccess is called after eCPM and adUnit are set, so the caller sees the loaded values.
        mediationCallback =
            mediationAdLoadCallback.onSuccess(this) as? MediationInterstitialCallback
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        mediationAdLoadCallback.onFailure(AdError(error.code, error.message))
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {

    }

    override fun onAdClicked(ad: MaxAd) {
        mediationCallback?.onAdClicked()
    }

    override fun onAdDisplayed(ad: MaxAd) {
        mediationCallback?.run {
            // An impression is reported before revenue on each display.
            onAdImpression()
            onAdRevenuePaid(
                value = ad.revenue, adUnitId = ad.adUnitId,
                network = SDK.APPLOVIN.name
            )
        }
    }

    override fun onAdHidden(ad: MaxAd) {
        // The SDK's hidden event is reported to the mediation layer as the ad closing.
        mediationCallback?.onAdClosed()
    }
}
