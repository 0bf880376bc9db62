/*
 * Adapts a Vungle InterstitialAd to the mediation app-open contract and acts as the listener for
 * its own SDK events. loadAd either loads the ad directly or, when header bidding is on and a bid
 * token exists, first fetches a bid through LiftoffApiService and loads the bid's markup. A
 * successful load hands this object to the load callback. The callback returned from that call
 * then receives open, impression, click, close and play-failure events. showAd needs a successful
 * load first and an Activity context.
 */
package com.dorvador.sdk.mediation.liftoff

import android.annotation.SuppressLint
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

class LiftoffAppOpenAd(
    private val configuration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationAppOpenAd, MediationCallback>
) : InterstitialAdListener, MediationAppOpenAd {

    /**
     * A new instance is created on every loadAd call. It is null until then, so showAd called
     * before loading does nothing.
     */
    private var appOpenAd: InterstitialAd? = null
    override val adType = AdType.APP_OPEN
    override var mediationCallback: MediationAppOpenCallback? = null
    override val sdk = SDK.LIFTOFF
    override val ttl: Long
        get() = configuration.ttl
    /**
     * Set only on the bidding path, from the first bid's price. It stays null after a plain load,
     * so eCPM returns null in that case.
     */
    private var adBidPrice: Double? = null

    @SuppressLint("MissingPermission")
    fun loadAd(bidToken: String?) {
        // The listener is attached before any load, so onAdLoaded or onAdFailedToLoad can reach
        // this object.
        appOpenAd = InterstitialAd(configuration.context, configuration.adUnitId, AdConfig()).apply {
            adListener = this@LiftoffAppOpenAd
        }
        if (configuration.isHeadersBinding && bidToken != null) {
            LiftoffApiService.getAd(configuration.adUnitId, bidToken).enqueue(
                {
                    // A failed bid request is reported to the load callback with code 204 and the
                    // exception's message.
                    callback.onFailure(AdError(204, it.message))
                },
                {
                    it?.run {
                        // Only the first bid of the first seatbid is used. Its price is stored
                        // before load(adm) is called, so eCPM already holds it when onAdLoaded
                        // fires.
                        seatbid?.firstOrNull()?.bid?.firstOrNull()?.run {
                            adBidPrice = price
                            appOpenAd?.load(adm)
                        }
                    } ?: AdErrorReporter.report(206, "Invalid bid", callback) // no bid fails, as a banner does
                }
            )
        } else
            appOpenAd?.load()
    }
    override fun onAdLoaded(baseAd: BaseAd) {

        // The as? cast gives null when the returned callback is not a MediationAppOpenCallback,
        // and the safe calls then drop every later event.
        mediationCallback = callback.onSuccess(this) as? MediationAppOpenCallback
    }

    override fun onAdStart(baseAd: BaseAd) {
        mediationCallback?.onAdOpened()
    }

    override fun onAdImpression(baseAd: BaseAd) {

        mediationCallback?.onAdImpression()

    }

    override fun onAdEnd(baseAd: BaseAd) {
        // The listener is detached before the close is reported, so no further SDK events reach
        // this object once the ad ends.
        appOpenAd?.adListener = null
        mediationCallback?.onAdClosed()
    }

    override fun onAdClicked(baseAd: BaseAd) {
        mediationCallback?.onAdClicked()
    }

    override fun onAdLeftApplication(baseAd: BaseAd) {
    }

    /**
     * Load failures go to the load callback, while play failures go to the mediationCallback set
     * after a successful load.
     */
    override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
        callback.onFailure(
            AdError(
                adError.code,
                adError.errorMessage
            )
        )
    }

    override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
        mediationCallback?.onFailure(AdError(adError.code, adError.errorMessage))
    }

    override val eCPM: Double?
        get() = adBidPrice

    override fun destroy() {

    }

    override fun showAd(context: Context) {
        // Playback needs an Activity. Any other Context is reported to mediationCallback as error
        // 101.
        if (context is Activity) {
            appOpenAd?.run{
                if (canPlayAd())
                    play(context)
            }
        } else
            mediationCallback?.onFailure(AdError(101, "Activity context is required"))
    }

}
