/*
 * Runs a two-step load: loadAd asks Amazon for a video bid on every configured size, and on
 * success createGamRequest loads an Ad Manager rewarded ad whose request carries the bid's
 * key-value pairs plus the configuration's own targeting. When that ad loads, the instance stores
 * the ad and its bid price, hands itself to the load callback and keeps the callback it gets back.
 * Full-screen, impression, revenue and reward events then flow to mediationCallback. showAd must
 * come only after a successful load, since rewardedAd is set nowhere else.
 */
package com.dorvador.sdk.mediation.amazon

import android.app.Activity
import android.content.Context
import android.view.View
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationRewardedAd
import com.dorvador.sdk.mediation.MediationRewardedCallback
import com.dorvador.sdk.mediation.Reward
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.getRevenuePerImpression
import com.dorvador.sdk.mediation.admob.AdErrorReporter
import com.dorvador.sdk.mediation.gam.GAMRewardedInterstitialAd
import com.dorvador.sdk.mediation.util.log
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdInterstitialListener
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

/**
 * Requests an Amazon video bid, then loads a Google Ad Manager rewarded ad carrying that bid's
 * targeting. If the bid fails, the same load callback is handed to GAMRewardedInterstitialAd.
 */
class AmazonRewardedAd(private val configuration: MediationAdConfiguration, private val callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>) : MediationRewardedAd, DTBAdInterstitialListener {

    /**
     * Stays null until the Ad Manager ad loads and callback.onSuccess returns a rewarded callback;
     * every event path uses ?. so events before then are dropped.
     */
    override var mediationCallback: MediationRewardedCallback? = null
    /**
     * Assigned only in the Ad Manager load success path; reading it earlier, as showAd would,
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var rewardedAd: RewardedAd
    /**
     * Filled from the Amazon bid response when the Ad Manager ad loads; eCPM exposes it, and
     * revenue reports treat null as 0.0.
     */
    var adBidPrice: Double? = null

    override val adType: AdType
        get() = AdType.REWARDED

    override val sdk: SDK
        get() = SDK.AMAZON

    override val ttl: Long
        get() = configuration.ttl

    override val eCPM: Double?
        get() = adBidPrice

    override fun destroy() {
    }

    override fun onAdClicked(p0: View?) {
        mediationCallback?.onAdClicked()
    }

    override fun onAdClosed(p0: View?) {
        TODO("Not yet implemented")
    }

    override fun onAdFailed(p0: View?) {
        TODO("Not yet implemented")
    }

    override fun onAdLeftApplication(p0: View?) {
        TODO("Not yet implemented")
    }

    override fun onAdLoaded(p0: View?) {
        TODO("Not yet implemented")
    }

    override fun onAdOpen(p0: View?) {
        TODO("Not yet implemented")
    }

    override fun onImpressionFired(p0: View?) {
        mediationCallback?.onAdImpression()
        log(this.adBidPrice.toString(), "amazon impression revenue")
        // A null price yields getRevenuePerImpression(0.0, sdk), so an impression before the price
        // is known is still reported.
        mediationCallback?.onAdRevenuePaid(getRevenuePerImpression(adBidPrice ?: 0.0, sdk), configuration.adUnitId, sdk.name)
    }

    fun loadAd() {
        // Each configured size becomes a DTBVideo with its width, height and id; a null size list
        // gives a null array and error 304, while an empty list still sends a request with no
        // sizes.
        val dtbVideoArr = configuration.adSize?.map {
            DTBAdSize.DTBVideo(
                it.width, it.height, it.id
            )
        }?.toTypedArray()
        if (dtbVideoArr != null) {
            val adLoader = DTBAdRequest()
            adLoader.setSizes(*dtbVideoArr)
            adLoader.loadAd(object : DTBAdCallback {
                override fun onFailure(adError: com.amazon.device.ads.AdError) {
                    // A failed bid does not fail the load: a GAM rewarded interstitial loader
                    // takes over with the same configuration and callback.
                    GAMRewardedInterstitialAd(configuration, callback).loadAd()
                }

                override fun onSuccess(adResponse: DTBAdResponse) {
                    // Only the exact string "GAM" continues; any other partner value, including
                    // null, reports 305 with no fallback load.
                    if (configuration.mmPartner == "GAM") {
                        createGamRequest(adResponse)
                    } else AdErrorReporter.report(
                        305, "Bidder partner undefined or unsupported", callback
                    )

                }
            })
        } else {
            AdErrorReporter.report(304, "Slot id absent", callback)
        }
    }

    private fun createGamRequest(adResponse: DTBAdResponse) {
        val adRequestBuilder = AdManagerAdRequest.Builder()
        // Amazon's video key-value pairs go on the request first, then the configuration's own
        // targeting, if any.
        adResponse.defaultVideoAdsRequestCustomParams.forEach {
            adRequestBuilder.addCustomTargeting(it.key, it.value)
        }
        configuration.customTargetingValues?.forEach {
            adRequestBuilder.addCustomTargeting(it.key, it.value)
        }
        RewardedAd.load(
            configuration.context,
            configuration.adUnitId,
            adRequestBuilder.build(),
            object : RewardedAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    super.onAdFailedToLoad(adError)
                    // Ad Manager's code and message are copied into the SDK's error; unlike a bid
                    // failure, this path tries no fallback.
                    callback.onFailure(com.dorvador.sdk.mediation.AdError(adError.code, adError.message))
                }

                override fun onAdLoaded(rewardedAd: RewardedAd) {
                    super.onAdLoaded(rewardedAd)
                    // The ad and price are stored before callback.onSuccess so that showAd and
                    // eCPM already work when the mediation layer receives this object.
                    this@AmazonRewardedAd.rewardedAd = rewardedAd
                    adBidPrice = getECPMFromPricePoints(configuration, adResponse)
                    // The safe cast leaves mediationCallback null if the returned callback is not
                    // a MediationRewardedCallback.
                    this@AmazonRewardedAd.mediationCallback =
                        callback.onSuccess(this@AmazonRewardedAd) as? MediationRewardedCallback
                    rewardedAd.fullScreenContentCallback = object : FullScreenContentCallback() {
                        override fun onAdClicked() {
                            super.onAdClicked()
                            mediationCallback?.onAdClicked()
                        }

                        // Every dismissal reports close and then complete, whether or not a reward
                        // was earned.
                        override fun onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent()
                            mediationCallback?.onVideoClosed()
                            mediationCallback?.onVideoComplete()
                        }

                        override fun onAdImpression() {
                            super.onAdImpression()
                            mediationCallback?.onAdImpression()
                            log(this@AmazonRewardedAd.adBidPrice.toString(),
                                "amazon impression revenue")
                            mediationCallback?.onAdRevenuePaid(
                                getRevenuePerImpression(adBidPrice ?: 0.0, sdk),
                                configuration.adUnitId,
                                sdk.name
                            )
                        }

                        override fun onAdShowedFullScreenContent() {
                            super.onAdShowedFullScreenContent()
                            mediationCallback?.onVideoStart()
                        }
                    }
                }
            })
    }

    override fun showAd(context: Context) {
        if (context is Activity) {
            // Only the reward amount is forwarded; the reward type from Ad Manager is dropped.
            rewardedAd.show(context) { rewardItem ->
                mediationCallback?.onUserEarnedReward(Reward(amount = rewardItem.amount))
            }
        } else {
            // A non-Activity context is reported as error 101 through the load callback rather
            // than thrown.
            AdErrorReporter.report(
                101,
                "Activity context is required",
                callback
            )
        }
    }
}
