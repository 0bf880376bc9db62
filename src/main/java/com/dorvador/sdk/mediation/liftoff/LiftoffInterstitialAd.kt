/*
 * Adapts a Vungle InterstitialAd to the mediation interstitial contract. loadAd creates the SDK
 * ad, registers this object as its listener, and loads it either directly or, under header
 * bidding, from the markup of the first returned bid. SDK listener events are relayed in two
 * directions: load outcomes go to the load callback, and display events go to the
 * mediationCallback that a successful load obtains. showAd plays only after loading completes, and
 * only from an Activity.
 */
package com.dorvador.sdk.mediation.liftoff

import android.app.Activity
import android.content.Context
import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationInterstitialAd
import com.dorvador.sdk.mediation.MediationInterstitialCallback
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.admob.AdErrorReporter
import com.vungle.ads.AdConfig
import com.vungle.ads.BaseAd
import com.vungle.ads.InterstitialAd
import com.vungle.ads.InterstitialAdListener
import com.vungle.ads.VungleError

class LiftoffInterstitialAd(
    private val configuration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationInterstitialAd, MediationCallback>
) : MediationInterstitialAd, InterstitialAdListener {

    /**
     * Filled only on the header-bidding path, so eCPM is null after a plain load.
     */
    private var adBidPrice: Double? = null
    private var interstitialAd: InterstitialAd? = null
    override var mediationCallback: MediationInterstitialCallback? = null
    override val adUnit: String?
        get() = super.adUnit

    override val eCPM: Double?
        get() = adBidPrice

    override val adType: AdType
        get() = AdType.INTERSTITIAL

    override val sdk: SDK
        get() = SDK.LIFTOFF

    override val ttl: Long
        get() = configuration.ttl

    override fun destroy() {
        interstitialAd = null
    }

    /**
     * Each call replaces the previous ad object, and the listener is set before loading so no SDK
     * event is missed.
     */
    fun loadAd(bidToken: String?) {
        interstitialAd = InterstitialAd(
            configuration.context,
            configuration.adUnitId,
            AdConfig()
        )
        interstitialAd?.adListener = this
        if (configuration.isHeadersBinding && bidToken != null) {
            // Header bidding: fetch the bid first, then load the ad markup it returns
            LiftoffApiService
                .getAd(configuration.adUnitId, bidToken)
                .enqueue(
                    {
                        // A failed bid request reports code 204 with the error's message, and the
                        // SDK ad is never loaded.
                        callback.onFailure(AdError(204, it.message))
                    },
                    { result ->
                        val bid = result?.seatbid?.firstOrNull()?.bid?.firstOrNull()
                        bid?.let {
                            adBidPrice = bid.price
                            // The price is stored before loading, so eCPM is already set when
                            // onAdLoaded reports success.
                            interstitialAd?.load(it.adm)
                        } ?: AdErrorReporter.report(206, "Invalid bid", callback) // no bid fails, as a banner does
                    }
                )
            return
        }
        interstitialAd?.load()
    }

    override fun onAdLeftApplication(baseAd: BaseAd) {
        // not implemented
    }

    override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
        callback.onFailure(AdError(adError.code, adError.errorMessage))
    }

    override fun onAdLoaded(baseAd: BaseAd) {
        // The load callback's return value becomes the display callback only if it is a
        // MediationInterstitialCallback; otherwise it stays null and later display events are
        // dropped.
        mediationCallback = callback.onSuccess(this) as? MediationInterstitialCallback
    }

    override fun onAdStart(baseAd: BaseAd) {
        mediationCallback?.onAdOpened()
    }

    override fun onAdImpression(baseAd: BaseAd) {
        mediationCallback?.onAdImpression()
    }

    override fun onAdEnd(baseAd: BaseAd) {
        mediationCallback?.onAdClosed()
    }

    override fun onAdClicked(baseAd: BaseAd) {
        mediationCallback?.onAdClicked()
    }

    override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
        callback.onFailure(AdError(adError.code, adError.errorMessage))
    }

    override fun showAd(context: Context) {
        if (context is Activity) {
            // canPlayAd() guards against an unloaded or destroyed ad, in which case nothing
            // happens.
            if (interstitialAd?.canPlayAd() == true) {
                interstitialAd?.play()
            }
        } else {
            AdErrorReporter.report(
                101,
                "Activity context is required",
                callback
            )
        }
    }
}
