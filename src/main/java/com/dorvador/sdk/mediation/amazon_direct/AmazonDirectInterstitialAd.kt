/*
 * Loads an Amazon full-screen interstitial in two stages and hands it to the mediation layer.
 * loadAd sends a bid request for the interstitial size. A winning bid stores the price-derived
 * eCPM and creates a DTBAdInterstitial that fetches the creative with this object as its listener.
 * Success is reported only when that fetch ends in onAdLoaded, so showAd is reached after the
 * creative is ready, and clicks and impressions flow through the callback obtained at that point.
 */
package com.dorvador.sdk.mediation.amazon_direct

import android.app.Activity
import android.content.Context
import android.view.View
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationInterstitialAd
import com.dorvador.sdk.mediation.MediationInterstitialCallback
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.admob.AdErrorReporter
import com.dorvador.sdk.mediation.amazon.getECPMFromPricePoints
import com.dorvador.sdk.mediation.getRevenuePerImpression
import com.dorvador.sdk.mediation.util.log
import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdInterstitial
import com.amazon.device.ads.DTBAdInterstitialListener
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.amazon.device.ads.SDKUtilities

class AmazonDirectInterstitialAd(
    private val configuration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationInterstitialAd, MediationCallback>
) : MediationInterstitialAd, DTBAdInterstitialListener {

    override val sdk: SDK
        get() = SDK.AMAZON_DIRECT
    override var mediationCallback: MediationInterstitialCallback? = null

    /**
     * Null until a bid succeeds. eCPM returns it unchanged, and impression revenue falls back to
     * 0.0 while it is null.
     */
    private var adBidPrice: Double? = null

    override val adType: AdType
        get() = AdType.INTERSTITIAL

    /**
     * Assigned in the bid's onSuccess. showAd depends on this, and the assignment is in place once
     * success has been reported, because success comes only from onAdLoaded.
     */
    private lateinit var interstitialAd: DTBAdInterstitial
    override val ttl: Long
        get() = configuration.ttl

    override val eCPM: Double?
        get() = adBidPrice

    fun loadAd() {
        val adSize = DTBAdSize.DTBInterstitialAdSize(configuration.adUnitId)
        val dtbAdLoader = DTBAdRequest()
        dtbAdLoader.setSizes(adSize)

        dtbAdLoader.loadAd(object : DTBAdCallback {
            override fun onFailure(error: AdError) {
                callback.onFailure(
                    com.dorvador.sdk.mediation.AdError(
                        306,
                        error.message
                    )
                )
            }

            override fun onSuccess(dtbAdResponse: DTBAdResponse) {
                adBidPrice = getECPMFromPricePoints(configuration, dtbAdResponse)
                interstitialAd = DTBAdInterstitial(configuration.context, this@AmazonDirectInterstitialAd)
                interstitialAd.fetchAd(SDKUtilities.getBidInfo(dtbAdResponse))
            }

        })
    }

    override fun onAdLoaded(p0: View?) {
        // When the returned callback is not an interstitial callback, the as? cast leaves
        // mediationCallback null, and clicks, impressions and revenue are then not forwarded.
        mediationCallback = callback.onSuccess(this) as? MediationInterstitialCallback
    }

    override fun onAdFailed(view: View?) {
        AdErrorReporter.report(306, "Ad Failed to render", callback)
    }

    override fun onAdClicked(view: View?) {
        mediationCallback?.onAdClicked()
    }

    override fun onAdOpen(view: View?) {

    }

    override fun onAdClosed(view: View?) {
    }

    override fun onAdLeftApplication(view: View?) {
    }

    override fun onImpressionFired(view: View?) {
        mediationCallback?.onAdImpression()
        log(""+eCPM,"amazon impression revenue")
        mediationCallback?.onAdRevenuePaid(getRevenuePerImpression(adBidPrice ?: 0.0, sdk), configuration.adUnitId, sdk.name)
    }

    override fun destroy() {
    }

    override fun showAd(context: Context) {
        // Showing needs an Activity. Any other context reports error 101 through the load callback
        // and shows nothing.
        if (context is Activity)
            interstitialAd.show()
        else
            AdErrorReporter.report(
                101, "Activity context is required", callback
            )
    }
}
