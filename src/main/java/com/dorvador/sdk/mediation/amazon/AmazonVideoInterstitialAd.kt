/*
 * Loads an interstitial video ad in two stages. First an Amazon DTB request is made for video
 * slots sized from the configuration. Then, when the configured partner is "GAM", a Google Ad
 * Manager interstitial is loaded whose targeting carries the Amazon bid parameters. On success the
 * object passes itself to callback.onSuccess and keeps the returned MediationInterstitialCallback.
 * That callback later receives click, close, impression, open and revenue events from the
 * full-screen callback or from the DTB listener methods. A GAM load must succeed before showAd is
 * called, since showAd reads the lateinit interstitialAd.
 */
package com.dorvador.sdk.mediation.amazon

import android.app.Activity
import android.content.Context
import android.view.View
import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationInterstitialAd
import com.dorvador.sdk.mediation.MediationInterstitialCallback
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.getRevenuePerImpression
import com.dorvador.sdk.mediation.admob.AdErrorReporter
import com.dorvador.sdk.mediation.util.log
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdInterstitialListener
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd

/**
 * Acts both as the mediation interstitial and as Amazon's DTBAdInterstitialListener, and the
 * listener role forwards click and impression events to the same mediationCallback.
 */
class AmazonVideoInterstitialAd(
    internal val mediationAdConfiguration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationInterstitialAd, MediationCallback>
) : MediationInterstitialAd, DTBAdInterstitialListener {
    override var mediationCallback: MediationInterstitialCallback? = null
    /**
     * Assigned only inside the GAM onAdLoaded callback, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var interstitialAd: AdManagerInterstitialAd
    /**
     * Stays null until a GAM ad loads, is exposed as eCPM, and becomes 0.0 when revenue is
     * reported while it is null.
     */
    internal var adBidPrice: Double? = null




    override val adType: AdType
        get() = AdType.INTERSTITIAL
    override val sdk: SDK
        get() = SDK.AMAZON
    override val ttl: Long
        get() = mediationAdConfiguration.ttl
    override val eCPM: Double?
        get() = adBidPrice

    /**
     * Returns at once, and every outcome arrives later through callback. A null adSize reports
     * error 304 without making any request.
     */
    fun loadAd() {

        val adSizes = mediationAdConfiguration.adSize

        if (adSizes != null) {
            // Each configured size becomes one DTB video size in the same order, so two sizes give
            // a two-element array spread into setSizes as varargs.
            val videoSizes = adSizes.map { DTBAdSize.DTBVideo(it.width, it.height, it.id) }.toTypedArray()

            videoSizes?.let {
                val adLoader = DTBAdRequest()
                adLoader.setSizes(*videoSizes)
                adLoader.loadAd(object : DTBAdCallback {
                    override fun onFailure(adError: com.amazon.device.ads.AdError) {
                        callback.onFailure(AdError(306, adError.message))

                    }

                    override fun onSuccess(dtbAdResponse: DTBAdResponse) {
                        // Only the exact string "GAM" leads on to the Ad Manager load, and any
                        // other value, null included, ends with error 305.
                        when (mediationAdConfiguration.mmPartner) {
                            "GAM" -> {
                                createGamRequest(dtbAdResponse)
                            }
                            else -> {
                                AdErrorReporter.report(
                                    305,
                                    "Bidder partner undefined or unsupported",
                                    callback
                                )
                            }
                        }
                    }
                })
            }
        } else {
            AdErrorReporter.report(304, "Slot id absent", callback)
        }
    }




    /**
     * Adds Amazon's bid key-values to the builder first and the configured targeting second, so a
     * configured key that repeats an Amazon key is added after it.
     */
    private fun createGamRequest(dtbAdResponse: DTBAdResponse) {
        val request = AdManagerAdRequest.Builder()
        for (entry in dtbAdResponse.defaultVideoAdsRequestCustomParams.entries) {
            request.addCustomTargeting(entry.key, entry.value)
        }

        mediationAdConfiguration.customTargetingValues?.let{keys ->
            keys.forEach {
                request.addCustomTargeting(it.key, it.value)
            }
        }


        val gamAdListener =
            object : com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(p0: LoadAdError) {
                    super.onAdFailedToLoad(p0)
                    // Ad Manager failures pass through with Ad Manager's own code and message and
                    // are not remapped.
                    callback.onFailure(AdError(p0.code, p0.message))
                }

                override fun onAdLoaded(ad: AdManagerInterstitialAd) {
                    super.onAdLoaded(ad)
                    interstitialAd = ad
                    // The price is taken from the DTB response only once Ad Manager has a filled
                    // ad, so a failed GAM load leaves eCPM null.
                    adBidPrice = getECPMFromPricePoints(mediationAdConfiguration, dtbAdResponse)
                    // If onSuccess returns anything that is not a MediationInterstitialCallback,
                    // mediationCallback stays null and every later event forward is skipped.
                    mediationCallback = callback.onSuccess(this@AmazonVideoInterstitialAd) as? MediationInterstitialCallback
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
                            // Revenue is reported only when adSize is non-null and its first entry
                            // has a non-null id, and that id is passed along with the revenue.
                            mediationAdConfiguration.adSize?.first()?.id?.let {
                                log(adBidPrice.toString(), "amazon impression revenue")

                                // A null bid price is turned into 0.0 before
                                // getRevenuePerImpression is applied with this SDK.
                                mediationCallback?.onAdRevenuePaid(getRevenuePerImpression(adBidPrice ?: 0.0, sdk), it, sdk.name)
                            }
                        }


                        override fun onAdShowedFullScreenContent() {
                            super.onAdShowedFullScreenContent()
                            mediationCallback?.onAdOpened()
                        }
                    }
                }
            }
        AdManagerInterstitialAd.load(
            mediationAdConfiguration.context,
            mediationAdConfiguration.adUnitId,
            request.build(),
            gamAdListener
        )
    }

    /**
     * Any context that is not an Activity reports error 101 through the load callback instead of
     * showing the ad.
     */
    override fun showAd(context: Context) {
        if (context is Activity) {
            interstitialAd.show(context)
        } else {
            AdErrorReporter.report(101, "Activity context is required", callback)
        }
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

    /**
     * Follows the same impression and revenue steps as the full-screen onAdImpression, using the
     * first configured size id.
     */
    override fun onImpressionFired(p0: View?) {
        mediationCallback?.onAdImpression()
        mediationAdConfiguration.adSize?.first()?.id?.let {
            log(adBidPrice.toString(), "amazon impression revenue")

            mediationCallback?.onAdRevenuePaid(getRevenuePerImpression(adBidPrice ?: 0.0, sdk), it, sdk.name)
        }
    }

    override fun destroy() {

    }
}
