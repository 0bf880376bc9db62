/*
 * Wraps a Vungle RewardedAd for the mediation rewarded contract, following the same steps as the
 * interstitial adapter. loadAd must run before showAd: it builds the ad, attaches this listener,
 * and loads either plainly or from header-bidding markup. A successful load obtains the rewarded
 * display callback, which then receives start, impression, click, end and reward events. Load and
 * play failures go to the load callback instead.
 */
package com.dorvador.sdk.mediation.liftoff

import android.app.Activity
import android.content.Context
import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationRewardedAd
import com.dorvador.sdk.mediation.MediationRewardedCallback
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.admob.AdErrorReporter
import com.vungle.ads.AdConfig
import com.vungle.ads.BaseAd
import com.vungle.ads.RewardedAd
import com.vungle.ads.RewardedAdListener
import com.vungle.ads.VungleError

class LiftoffRewardedAd(
    private val configuration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>
) : MediationRewardedAd, RewardedAdListener {

    /**
     * Holds the winning bid's price, and stays null unless the header-bidding path found a bid.
     */
    private var adBidPrice: Double? = null
    private var rewardedAd: RewardedAd? = null
    override var mediationCallback: MediationRewardedCallback? = null
    override val adUnit: String?
        get() = super.adUnit

    override val eCPM: Double?
        get() = adBidPrice

    override val adType: AdType
        get() = AdType.REWARDED

    override val sdk: SDK
        get() = SDK.LIFTOFF

    override val ttl: Long
        get() = configuration.ttl

    override fun destroy() {
        // Clears the reference so later showAd calls show nothing.
        rewardedAd = null
    }

    fun loadAd(bidToken: String?) {
        rewardedAd = RewardedAd(
            configuration.context,
            configuration.adUnitId,
            AdConfig()
        )
        rewardedAd?.adListener = this
        // With header bidding off or no token, control falls through to a plain load; otherwise
        // the early return prevents a second load.
        if (configuration.isHeadersBinding && bidToken != null) {
            // Header bidding: fetch the bid first, then load the ad markup it returns
            LiftoffApiService
                .getAd(configuration.adUnitId, bidToken)
                .enqueue(
                    {
                        callback.onFailure(AdError(204, it.message))
                    },
                    { result ->
                        val bid = result?.seatbid?.firstOrNull()?.bid?.firstOrNull()
                        // Only the first seatbid's first bid is used, and its adm markup is what
                        // the SDK loads.
                        bid?.let {
                            adBidPrice = bid.price
                            rewardedAd?.load(it.adm)
                        } ?: AdErrorReporter.report(206, "Invalid bid", callback) // no bid fails, as a banner does
                    }
                )
            return
        }
        rewardedAd?.load()
    }

    override fun onAdLeftApplication(baseAd: BaseAd) {
        // not implemented
    }

    override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
        callback.onFailure(AdError(adError.code, adError.errorMessage))
    }

    override fun onAdLoaded(baseAd: BaseAd) {
        // A return value of any other callback type leaves mediationCallback null, so no display
        // event is forwarded.
        mediationCallback = callback.onSuccess(this) as? MediationRewardedCallback
    }

    override fun onAdStart(baseAd: BaseAd) {
        // The SDK's ad start is reported as a video start for rewarded ads.
        mediationCallback?.onVideoStart()
    }

    override fun onAdImpression(baseAd: BaseAd) {
        mediationCallback?.onAdImpression()
    }

    override fun onAdEnd(baseAd: BaseAd) {
        mediationCallback?.onVideoComplete()
    }

    override fun onAdClicked(baseAd: BaseAd) {
        mediationCallback?.onAdClicked()
    }

    override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
        callback.onFailure(AdError(adError.code, adError.errorMessage))
    }

    override fun showAd(context: Context) {
        if (context is Activity) {
            if (rewardedAd?.canPlayAd() == true) {
                rewardedAd?.play()
            }
        } else {
            // A non-Activity context is reported with code 101 through the load callback, and
            // nothing plays.
            AdErrorReporter.report(
                101,
                "Activity context is required",
                callback
            )
        }
    }

    override fun onAdRewarded(baseAd: BaseAd) {
        mediationCallback?.onVideoComplete()
    }
}
