/*
 * Loads an Amazon video ad for the rewarded slot and shows it through Amazon's interstitial
 * display type. loadAd turns every configured size into a video size and requests them all in one
 * bid. A winning bid stores the price-derived eCPM and starts a DTBAdInterstitial creative fetch
 * with this object as its listener. Success is reported only from onAdLoaded, which also yields
 * the rewarded callback that later receives clicks, impressions and revenue.
 */
package com.dorvador.sdk.mediation.amazon_direct

import android.app.Activity
import android.content.Context
import android.view.View
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationRewardedAd
import com.dorvador.sdk.mediation.MediationRewardedCallback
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

class AmazonDirectRewardedAd(
    private val configuration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>
) : MediationRewardedAd, DTBAdInterstitialListener {

    override val sdk: SDK
        get() = SDK.AMAZON_DIRECT
    override var mediationCallback: MediationRewardedCallback? = null

    override val adType: AdType
        get() = AdType.REWARDED

    /**
     * Set only when the bid succeeds. showAd relies on it, and it is in place once success has
     * been reported from onAdLoaded.
     */
    private lateinit var interstitialAd: DTBAdInterstitial
    override val ttl: Long
        get() = configuration.ttl

    override val eCPM: Double?
        get() = adBidPrice
    /**
     * Stays null if no bid succeeded, and impression revenue is then computed from 0.0.
     */
    private var adBidPrice: Double? = null

    fun loadAd() {
        // Each configured size becomes a DTBVideo size for the same ad unit. For example, two
        // configured sizes give a two-element array, which is spread into setSizes.
        val arrayOfSize = configuration.adSize?.map {
            DTBAdSize.DTBVideo(it.width,it.height,configuration.adUnitId)
        }?.toTypedArray() ?: run{
            AdErrorReporter.report(
                304, "Slot id absent", callback
            )
            return
        }

        val dtbAdLoader = DTBAdRequest()
        dtbAdLoader.setSizes(*arrayOfSize)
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
                interstitialAd = DTBAdInterstitial(configuration.context, this@AmazonDirectRewardedAd)
                interstitialAd.fetchAd(SDKUtilities.getBidInfo(dtbAdResponse))
            }

        })
    }

    override fun onAdLoaded(p0: View?) {
        // When the returned callback is not a rewarded callback, the as? cast leaves
        // mediationCallback null, and later events are dropped.
        mediationCallback = callback.onSuccess(this) as? MediationRewardedCallback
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
        // A non-Activity context reports error 101 instead of showing the ad.
        if (context is Activity)
            interstitialAd.show()
        else
            AdErrorReporter.report(
                101, "Activity context is required", callback
            )
    }
}
