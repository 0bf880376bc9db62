/*
 * Adapts a Meta Audience Network interstitial to the mediation layer's MediationInterstitialAd
 * contract and handles its own SDK events. loadAd creates the SDK ad and registers this object as
 * its listener. onAdLoaded passes the adapter to the load callback and keeps the callback it
 * returns, which then receives display, click, impression and dismiss events. Load errors and
 * failed shows both go back through the load callback.
 */
package com.dorvador.sdk.mediation.meta

import android.content.Context
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationInterstitialAd
import com.dorvador.sdk.mediation.MediationInterstitialCallback
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.admob.AdErrorReporter
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener

class MetaInterstitialAd(private val mediationAdConfiguration: MediationAdConfiguration,
                         private val mediationAdLoadCallback: MediationAdLoadCallback<MediationInterstitialAd,
                                 MediationCallback>) : MediationInterstitialAd,
    InterstitialAdListener{
    /**
     * Stays null until onAdLoaded, so SDK events that arrive earlier are dropped. It is also null
     * if onSuccess returns something that isn't a MediationInterstitialCallback.
     */
    override var mediationCallback: MediationInterstitialCallback? = null
    /**
     * Set only by loadAd, so calling destroy or showAd first throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var interstitialAd: InterstitialAd
    override val ttl: Long
        get() = mediationAdConfiguration.ttl

    override fun destroy() {
        interstitialAd.destroy()
    }

    override val sdk = SDK.META

    override val adType = AdType.INTERSTITIAL

    fun loadAd() {
        interstitialAd = InterstitialAd(mediationAdConfiguration.context,
            mediationAdConfiguration.adUnitId)
        val loadAdConfig = interstitialAd.buildLoadAdConfig()
            .withAdListener(this).build()
        interstitialAd.loadAd(loadAdConfig)
    }

    override fun onAdClicked(ad: Ad?) {
        mediationCallback?.onAdClicked()
    }

    override fun onAdLoaded(ad: Ad?) {
        mediationCallback = mediationAdLoadCallback.onSuccess(this) as? MediationInterstitialCallback
    }

    override fun onError(ad: Ad?, error: AdError?) {
        // When the SDK passes no error, code 5 and a null message are reported instead.
        mediationAdLoadCallback.onFailure(
            com.dorvador.sdk.mediation.AdError(
                error?.errorCode ?: 5,
                error?.errorMessage
            )
        )
    }

    override fun onInterstitialDismissed(ad: Ad?) {
        mediationCallback?.onAdClosed()
    }

    override fun onInterstitialDisplayed(ad: Ad?) {
        mediationCallback?.onAdOpened()
    }

    override fun onLoggingImpression(ad: Ad?) {
        mediationCallback?.onAdImpression()
    }

    override fun showAd(context: Context) {
        // show returns false when the SDK cannot display the ad. That case is reported with code 2
        // through the load callback.
        if (!interstitialAd.show()) {
            AdErrorReporter.report(
                2,
                "Failed to show interstitial ad",
                mediationAdLoadCallback
            )
        }
    }
}
