/*
 * Loads an interstitial by taking an Amazon bid and passing it into a Google Ad Manager
 * interstitial request, falling back to GAMInterstitialAd when the Amazon request fails. loadAd
 * sends every configured size to Amazon, and on success with the GAM partner, createGamRequest
 * builds targeting from the bid and loads an AdManagerInterstitialAd. When that ad loads it is
 * stored, the bid price is set, and callback.onSuccess is called, with its result kept as
 * mediationCallback for open, close, click, impression and revenue events. showAd depends on that
 * load having completed, because it reads the loaded ad.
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
import com.dorvador.sdk.mediation.admob.AdErrorReporter
import com.dorvador.sdk.mediation.gam.GAMInterstitialAd
import com.dorvador.sdk.mediation.getRevenuePerImpression
import com.dorvador.sdk.mediation.util.log
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdInterstitialListener
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.amazon.device.ads.DTBAdUtil
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback

internal class AmazonInterstitialAd(
    private val configuration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationInterstitialAd, MediationCallback>
) : MediationInterstitialAd, DTBAdInterstitialListener {

    /**
     * Assigned only in the Ad Manager onAdLoaded; reading it before that, for example from showAd,
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var interstitialAd: AdManagerInterstitialAd

    override var mediationCallback: MediationInterstitialCallback? = null

    /**
     * Null until the Ad Manager ad loads; until then eCPM returns null and impression revenue is
     * computed from 0.0.
     */
    private var adBidPrice: Double?=null

    override fun onAdLoaded(view: View?) {
        // No Implementation
    }

    override fun onAdFailed(view: View?) {
        // No Implementation
    }

    /**
     * The Amazon listener methods that act forward straight to mediationCallback, and do nothing
     * while it is null.
     */
    override fun onAdClicked(view: View?) {
        mediationCallback?.onAdClicked()
    }

    override fun onAdLeftApplication(view: View?) {
    }

    override fun onAdClosed(view: View?) {
        mediationCallback?.onAdClosed()
    }

    override fun onAdOpen(view: View?) {
        mediationCallback?.onAdOpened()
    }

    override fun onImpressionFired(view: View?) {
        mediationCallback?.onAdImpression()
        log(adBidPrice.toString(),"amazon impression revenue")
        mediationCallback?.onAdRevenuePaid(
            getRevenuePerImpression(adBidPrice?:0.0,sdk),
            configuration.adUnitId,
            sdk.name
        )
    }

    fun loadAd() {
        // Each configured size becomes an Amazon interstitial size built from its id alone, so
        // width and height are not used; two configured sizes give two Amazon sizes. Only a null
        // adSize skips the request, because an empty list still yields an empty, non-null array
        // and a request is sent.
        val sizes = configuration.adSize?.map {
            DTBAdSize.DTBInterstitialAdSize(it.id)
        }?.toTypedArray()
        sizes?.let {
            DTBAdRequest().apply {
                setSizes(*it)
                loadAd(
                    object : DTBAdCallback {
                        override fun onFailure(error: com.amazon.device.ads.AdError) {
                            //Loading GAM Inters ad if Amazon SDK get failed
                            GAMInterstitialAd(configuration, callback).loadAd()
                        }

                        override fun onSuccess(response: DTBAdResponse) {
                            // Exact match on "GAM"; any other value ends the load with a 305
                            // report.
                            if(configuration.mmPartner=="GAM"){
                                createGamRequest(
                                    dtbAdResponse = response
                                )
                            }else{
                                AdErrorReporter.report(305,"Bidder partner undefined or unsupported",callback)
                            }
                        }
                    },
                )
            }
        } ?: run {
            // Reached only when configuration.adSize is null.
            AdErrorReporter.report(304,"Slot id absent",callback)
        }
    }

    override val sdk: SDK
        get() = SDK.AMAZON

    override val adType: AdType
        get() = AdType.INTERSTITIAL

    override val ttl: Long
        get() = configuration.ttl

    override val adUnit: String
        get() = configuration.adUnitId

    override val eCPM: Double?
        get() = adBidPrice

    override fun showAd(context: Context) {
        // Showing needs an Activity; any other Context reports 101 through the load callback and
        // nothing is shown.
        if (context is Activity) {
            // Replaces the callback installed in createGamRequest with one that forwards the same
            // events in the same way.
            interstitialAd.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent()
                    mediationCallback?.onAdClosed()
                }

                override fun onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent()
                    mediationCallback?.onAdOpened()
                }

                override fun onAdImpression() {
                    super.onAdImpression()
                    mediationCallback?.onAdImpression()
                    log(adBidPrice.toString(),"amazon impression revenue")
                    mediationCallback?.onAdRevenuePaid(
                        getRevenuePerImpression(adBidPrice?:0.0,sdk),
                        configuration.adUnitId,
                        sdk.name
                    )
                }

                override fun onAdClicked() {
                    super.onAdClicked()
                    mediationCallback?.onAdClicked()
                }
            }
            interstitialAd.show(context)
        } else {
            AdErrorReporter.report(101,"Activity context is required",callback)
        }
    }

    override fun destroy() {
        // No Implementation
    }

    private fun createGamRequest(dtbAdResponse: DTBAdResponse) {
        // The builder encodes the Amazon bid into the Ad Manager request, and the configured
        // custom targeting pairs are layered onto it before building.
        val adManagerRequestBuilder = DTBAdUtil.createAdManagerAdRequestBuilder(dtbAdResponse)
        configuration.customTargetingValues?.forEach {
            adManagerRequestBuilder.addCustomTargeting(it.key, it.value)
        }
        val request = adManagerRequestBuilder.build()
        AdManagerInterstitialAd.load(configuration.context,configuration.adUnitId,request, object :
            AdManagerInterstitialAdLoadCallback() {
            override fun onAdLoaded(ad: AdManagerInterstitialAd) {
                super.onAdLoaded(ad)
                // Stored before onSuccess so that a showAd issued from inside the success handling
                // finds the ad.
                interstitialAd = ad
                // The price is set before onSuccess so that eCPM returns it during success
                // handling.
                adBidPrice = getECPMFromPricePoints(configuration,dtbAdResponse)
                // If the returned callback is not a MediationInterstitialCallback, the as? cast
                // yields null and all later events are dropped.
                mediationCallback = callback.onSuccess(this@AmazonInterstitialAd) as? MediationInterstitialCallback
                // mediationCallback is read when each event fires, so the handlers see the value
                // stored just above.
                interstitialAd.fullScreenContentCallback = object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent()
                        mediationCallback?.onAdClosed()
                    }

                    override fun onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent()
                        mediationCallback?.onAdOpened()
                    }

                    override fun onAdImpression() {
                        super.onAdImpression()
                        mediationCallback?.onAdImpression()
                        // Revenue uses the price stored at load, or 0.0 if none was derived.
                        log(adBidPrice.toString(),"amazon impression revenue")
                        mediationCallback?.onAdRevenuePaid(
                            getRevenuePerImpression(adBidPrice?:0.0,sdk),
                            configuration.adUnitId,
                            sdk.name
                        )
                    }

                    override fun onAdClicked() {
                        super.onAdClicked()
                        mediationCallback?.onAdClicked()
                    }
                }
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                super.onAdFailedToLoad(error)
                // Unlike the banner path, the Google error code is passed through unchanged.
                callback.onFailure(AdError(error.code,error.message))
            }
        })
    }
}
