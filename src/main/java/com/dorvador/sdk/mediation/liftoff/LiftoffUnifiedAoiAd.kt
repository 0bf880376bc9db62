/*
 * Serves the unified app-open format with a Vungle InterstitialAd underneath, reporting
 * AdType.UNIFIED_AOI to the mediation layer. loadAd creates the ad from mediationAdConfiguration,
 * registers this object as its listener, and loads it directly or from header-bidding markup. Once
 * loaded, the load callback returns the app-open display callback. That callback then receives
 * opened, impression, clicked and closed events, mapped from the SDK's start, impression, click
 * and end.
 */
package com.dorvador.sdk.mediation.liftoff

import android.app.Activity
import android.content.Context
import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationAppOpenAd
import com.dorvador.sdk.mediation.MediationAppOpenCallback
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.admob.AdErrorReporter
import com.vungle.ads.AdConfig
import com.vungle.ads.BaseAd
import com.vungle.ads.InterstitialAd
import com.vungle.ads.InterstitialAdListener
import com.vungle.ads.VungleError

class LiftoffUnifiedAoiAd(
    private val mediationAdConfiguration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationAppOpenAd, MediationCallback>
) : MediationAppOpenAd, InterstitialAdListener {

    private var adBidPrice: Double? = null
    private var interstitialAd: InterstitialAd? = null
    override var mediationCallback: MediationAppOpenCallback? = null
    override val adUnit: String?
        get() = super.adUnit

    override val eCPM: Double?
        get() = adBidPrice

    override val adType: AdType
        get() = AdType.UNIFIED_AOI

    override val sdk: SDK
        get() = SDK.LIFTOFF

    /**
     * The time-to-live comes straight from the configuration, and this class does not track expiry
     * itself.
     */
    override val ttl: Long
        get() = mediationAdConfiguration.ttl

    override fun destroy() {
        interstitialAd = null
    }

    fun loadAd(bidToken: String?) {
        interstitialAd = InterstitialAd(
            mediationAdConfiguration.context,
            mediationAdConfiguration.adUnitId,
            AdConfig()
        )
        interstitialAd?.adListener = this
        // Requires both header bidding and a non-null token; if either is missing, the ad loads
        // without markup.
        if (mediationAdConfiguration.isHeadersBinding && bidToken != null) {
            // Header bidding: fetch the bid first, then load the ad markup it returns
            LiftoffApiService
                .getAd(mediationAdConfiguration.adUnitId, bidToken)
                .enqueue(
                    {
                        // The first lambda handles a failed bid request: it reports code 204 plus
                        // the error's message, and the SDK ad is not loaded.
                        callback.onFailure(AdError(204, it.message))
                    },
                    { result ->
                        val bid = result?.seatbid?.firstOrNull()?.bid?.firstOrNull()
                        bid?.let {
                            // The price is recorded before loading, so eCPM is set by the time
                            // onAdLoaded fires.
                            adBidPrice = bid.price
                            interstitialAd?.load(it.adm)
                        } ?: AdErrorReporter.report(206, "Invalid bid", callback) // no bid fails, as a banner does
                    }
                )
            return
        }
        interstitialAd?.load()
    }

    override fun onAdLeftApplication(baseAd: BaseAd) {
        // do nothing
    }

    /**
     * Copies the SDK error's code and message into the mediation AdError.
     */
    override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
        callback.onFailure(AdError(adError.code, adError.errorMessage))
    }

    override fun onAdLoaded(baseAd: BaseAd) {
        mediationCallback = callback.onSuccess(this) as? MediationAppOpenCallback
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
        // Playback failures are reported through the load callback, not the app-open display
        // callback.
        callback.onFailure(AdError(adError.code, adError.errorMessage))
    }

    /**
     * Plays only from an Activity and only when canPlayAd() is true; after destroy, the null ad
     * makes this a no-op.
     */
    override fun showAd(context: Context) {
        if (context is Activity) {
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
