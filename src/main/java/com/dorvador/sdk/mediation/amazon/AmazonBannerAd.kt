/*
 * Obtains a banner through an Amazon bid passed into Google Ad Manager. loadAd asks the Amazon SDK
 * for a bid on the first configured size. If that succeeds, createGamRequest turns the bid into Ad
 * Manager targeting and loads an AdManagerAdView. If the Amazon request fails, loading passes to
 * GAMBannerAd with the same configuration and callback, so this object does not report that
 * outcome itself. The bid price is stored and callback.onSuccess is called only once the Ad
 * Manager view loads, and the MediationCallback it returns receives later click, impression and
 * revenue events.
 */
package com.dorvador.sdk.mediation.amazon

import android.view.View
import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationBannerAd
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.admob.AdErrorReporter
import com.dorvador.sdk.mediation.gam.GAMBannerAd
import com.dorvador.sdk.mediation.getRevenuePerImpression
import com.dorvador.sdk.mediation.util.log
import com.amazon.device.ads.DTBAdBannerListener
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.amazon.device.ads.DTBAdUtil
import com.amazon.device.ads.DTBAdView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdView

internal class AmazonBannerAd(
    private val configuration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationBannerAd, MediationCallback>,
) : MediationBannerAd, DTBAdBannerListener {

    private var dtbAdView: DTBAdView? = null
    
    private var adManagerAdView: AdManagerAdView? = null

    override var mediationCallback: MediationCallback? = null

    /**
     * Derived from the Amazon response by getECPMFromPricePoints. It is null until the Ad Manager
     * view loads, so eCPM returns null and impression revenue is computed from 0.0 before then.
     */
    private var adBidPrice: Double? = null

    override fun onAdLoaded(adView: View?) {
        // No Implementation
    }

    override fun onAdFailed(adView: View?) {
        // No Implementation
    }

    override fun onAdClicked(adView: View?) {
        mediationCallback?.onAdClicked()
    }

    override fun onAdLeftApplication(adView: View?) {
        // No Implementation
    }

    override fun onAdClosed(adView: View?) {
        // No Implementation
    }

    override fun onAdOpen(adView: View?) {
        // No Implementation
    }

    /**
     * mediationCallback stays null until onSuccess has returned, so any event arriving before that
     * is dropped.
     */
    override fun onImpressionFired(adView: View?) {
        mediationCallback?.onAdImpression()
        log(adBidPrice.toString(),"amazon impression revenue")
        mediationCallback?.onAdRevenuePaid(
            getRevenuePerImpression(adBidPrice?:0.0,sdk),
            configuration.adUnitId,
            sdk.name
        )
    }

    override val view: View?
        get() = adManagerAdView

    fun loadAd() {
        val adSizes = configuration.adSize
        // Only the first size is bid on at Amazon, while createGamRequest gives the Ad Manager
        // view every configured size; for a list of 320x50 then 300x250, Amazon sees 320x50 and
        // the view accepts both. A null or empty list ends in the 304 report below.
        val adSize = adSizes?.firstOrNull()
        adSize?.let { size ->
            DTBAdRequest().apply {
                setSizes(DTBAdSize(size.width, size.height, size.id))
                loadAd(
                    object : DTBAdCallback {
                        override fun onFailure(error: com.amazon.device.ads.AdError) {
                            //Loading GAM banner ad if Amazon SDK get failed
                            GAMBannerAd(configuration, callback).loadAd()
                        }

                        override fun onSuccess(response: DTBAdResponse) {
                            // Exact, case-sensitive match; any other partner value, including
                            // null, ends the load with a 305 report and no Ad Manager request.
                            if(configuration.mmPartner=="GAM"){
                                createGamRequest(response)
                            }else{
                                AdErrorReporter.report(305,"Bidder partner undefined or unsupported",callback)
                            }
                        }
                    },
                )
            }
        } ?: run {
            AdErrorReporter.report(304,"Ad sizes absent",callback)
        }
    }

    override val sdk: SDK
        get() = SDK.AMAZON

    override fun destroy() {
        dtbAdView?.destroy()
    }

    override val adType: AdType
        get() = AdType.BANNER

    override val ttl: Long
        get() = configuration.ttl

    override val eCPM: Double?
        get() = adBidPrice

    private fun createGamRequest(response: DTBAdResponse) {
        adManagerAdView = AdManagerAdView(configuration.context)
        // The builder carries the Amazon bid as request targeting so Ad Manager can weigh it, and
        // the configured custom targeting pairs are added on top.
        val adManagerRequestBuilder = DTBAdUtil.createAdManagerAdRequestBuilder(response)
        configuration.customTargetingValues?.forEach {
            adManagerRequestBuilder.addCustomTargeting(it.key, it.value)
        }
        val adManagerRequest = adManagerRequestBuilder.build()
        val adListener = object : AdListener() {
            override fun onAdClicked() {
                mediationCallback?.onAdClicked()
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                // Ad Manager load failures reach the load callback with the fixed code 306, not
                // the Google error code.
                callback.onFailure(AdError(306, error.message))
            }

            override fun onAdImpression() {
                mediationCallback?.onAdImpression()
                log(adBidPrice.toString(),"amazon impression revenue")
                mediationCallback?.onAdRevenuePaid(
                    getRevenuePerImpression(adBidPrice?:0.0,sdk),
                    configuration.adUnitId,
                    sdk.name
                )
            }

            override fun onAdLoaded() {
                // The price is set before onSuccess so that eCPM already returns it when the
                // caller handles success.
                adBidPrice = getECPMFromPricePoints(configuration,response)
                mediationCallback = callback.onSuccess(this@AmazonBannerAd)
            }
        }
        // configuration.adSize is non-null here because loadAd reaches this path only after
        // reading a first size from it.
        adManagerAdView?.setAdSizes(*configuration.adSize?.map {
            AdSize(it.width, it.height)
        }!!.toTypedArray())
        adManagerAdView?.adUnitId = configuration.adUnitId
        adManagerAdView?.adListener = adListener
        adManagerAdView?.loadAd(adManagerRequest)
    }
}
