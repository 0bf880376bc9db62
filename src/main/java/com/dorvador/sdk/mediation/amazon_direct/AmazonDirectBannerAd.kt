/*
 * Loads an Amazon banner through a bid request and hands the resulting DTBAdView to the mediation
 * layer. loadAd requests one size. On a winning bid it records the price-derived eCPM, builds a
 * DTBAdView with this object as its listener, centres it in a FrameLayout exposed as view, starts
 * the creative fetch and reports success at once. The view's listener callbacks then forward
 * clicks and impressions to the mediationCallback returned by that success report, so these events
 * reach the mediation layer only after onSuccess has run.
 */
package com.dorvador.sdk.mediation.amazon_direct

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationAdSize
import com.dorvador.sdk.mediation.MediationBannerAd
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.admob.AdErrorReporter
import com.dorvador.sdk.mediation.amazon.getECPMFromPricePoints
import com.dorvador.sdk.mediation.dpToPx
import com.dorvador.sdk.mediation.getRevenuePerImpression
import com.dorvador.sdk.mediation.util.log
import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdBannerListener
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.amazon.device.ads.DTBAdView
import com.amazon.device.ads.SDKUtilities

internal class AmazonDirectBannerAd(
    private val configuration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationBannerAd, MediationCallback>
) : MediationBannerAd, DTBAdBannerListener {

    override val sdk: SDK
        get() = SDK.AMAZON_DIRECT
    override var mediationCallback: MediationCallback? = null

    /**
     * Container returned by view; it stays null until a bid succeeds, so callers get no view
     * before then.
     */
    private var mWrappedAdView: FrameLayout? = null
    private var dtbAdView: DTBAdView? = null
    /**
     * Set from the bid's price points on success. If no bid succeeded it stays null, eCPM is null,
     * and impression revenue is computed from 0.0.
     */
    private var adBidPrice: Double? = null
    override val adType: AdType
        get() = AdType.BANNER
    override val ttl: Long
        get() = configuration.ttl

    override val eCPM: Double?
        get() = adBidPrice

    override val view: View?
        get() = mWrappedAdView

    fun loadAd() {
        // Request one DTBAdSize from your app
        var ogSize = configuration.adSize?.firstOrNull() ?: MediationAdSize(320, 50,configuration.adUnitId)
        val dtbAdSize = DTBAdSize(ogSize.width,ogSize.height,configuration.adUnitId)
        val dtbAdLoader = DTBAdRequest()
        dtbAdLoader.setSizes(dtbAdSize)

        dtbAdLoader.loadAd(object : DTBAdCallback {
            override fun onFailure(error: AdError) {
                callback.onFailure(
                    com.dorvador.sdk.mediation.AdError(
                        306,
                        error.message
                    )
                )
            }

            override fun onSuccess(response: DTBAdResponse) {
                adBidPrice = getECPMFromPricePoints(configuration, response)
                dtbAdView = DTBAdView(configuration.context, this@AmazonDirectBannerAd)

                // Width and height are converted from dp to pixels so the ad view keeps the
                // requested dimensions, centred inside the wrapper.
                val layoutParams = FrameLayout.LayoutParams(
                    configuration.context.dpToPx(ogSize.width),
                    configuration.context.dpToPx(ogSize.height),
                    Gravity.CENTER
                )

                mWrappedAdView = FrameLayout(configuration.context)
                dtbAdView?.layoutParams = layoutParams
                mWrappedAdView?.addView(dtbAdView)
                dtbAdView?.fetchAd(SDKUtilities.getBidInfo(response))
                // Success is reported right after the fetch starts rather than from onAdLoaded, so
                // the view may be handed over while its creative is still loading.
                mediationCallback = callback.onSuccess(this@AmazonDirectBannerAd)
            }

        })
    }

    override fun onAdLoaded(view: View?) {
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

    /**
     * Reports the impression first, then revenue derived from the stored bid price for
     * SDK.AMAZON_DIRECT.
     */
    override fun onImpressionFired(view: View?) {
        mediationCallback?.onAdImpression()
        log(""+eCPM,"amazon impression revenue")
        mediationCallback?.onAdRevenuePaid(getRevenuePerImpression(adBidPrice ?: 0.0, sdk), configuration.adUnitId, sdk.name)
    }

    override fun destroy() {
        dtbAdView?.destroy()
    }

}
