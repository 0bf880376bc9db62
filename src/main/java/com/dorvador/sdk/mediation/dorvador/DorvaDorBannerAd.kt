/*
 * Loads one banner through AdLoader and, on success, builds a DorvaDorBannerAdView with this
 * object as its listener, keeps the ad's tracker URLs and price, then reports success to the load
 * callback. The MediationCallback returned by that call receives every later click, impression and
 * revenue event. Until a load succeeds, view and eCPM are null and no tracker list is set.
 */
package com.dorvador.sdk.mediation.dorvador

import android.view.View
import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationBannerAd
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.getRevenuePerImpression

/**
 * Wraps one DorvaDor banner load for the mediation layer. The loader's result is turned into a view,
 * and the view's click and impression events are forwarded to the mediation callback and tracker
 * URLs.
 */
internal class DorvaDorBannerAd(
    private val configuration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationBannerAd, MediationCallback>
) : MediationBannerAd, DorvaDorBannerViewListener {
    /**
     * One loader per ad serves both the load and every tracker request.
     */
    private val adLoader: AdLoader by lazy { AdLoader() }
    /**
     * Set from the return value of callback.onSuccess and null before that.
     */
    override var mediationCallback: MediationCallback? = null
    private var bannerView: DorvaDorBannerAdView? = null
    private var clickTrackers: List<String>? = null
    private var impressionTrackers: List<String>? = null
    private var adBidPrice: Double? = null

    /**
     * Destroys the view's WebView and drops this reference; the view itself is not detached here.
     */
    override fun destroy() {
        bannerView?.destroy()
        bannerView = null
    }

    override val adType: AdType get() = AdType.BANNER

    override val adUnit: String get() = configuration.adUnitId

    override val eCPM: Double? get() = adBidPrice

    override val sdk: SDK get() = SDK.DORVADOR

    override val ttl: Long get() = configuration.ttl

    override val view: View? get() = bannerView

    override fun onAdClicked() {
        mediationCallback?.onAdClicked()
        // Every click sends each click tracker URL again.
        clickTrackers?.forEach { url -> adLoader.recordTrackers(url) }
    }

    override fun onAdImpression() {
        mediationCallback?.onAdImpression()
        impressionTrackers?.forEach { url -> adLoader.recordTrackers(url) }
        // The value is derived from the bid price by getRevenuePerImpression, once per impression
        // event.
        mediationCallback?.onAdRevenuePaid(
            value = getRevenuePerImpression(
                adBidPrice!!,
                SDK.DORVADOR
            ),
            adUnitId = configuration.adUnitId,
            network = SDK.DORVADOR.name
        )
    }

    fun loadAd() = adLoader.loadAd(
        adConfig = configuration,
        context = configuration.context,
        adType = AdType.BANNER,
        listener = object : AdListener {
            override fun onAdLoadFailure(adError: AdError) {
                callback.onFailure(adError)
            }

            override fun onAdLoaded(ad: Ad) {
                // The view is created even when the ad has no markup, so view is non-null after
                // any successful load.
                bannerView = DorvaDorBannerAdView(configuration.context).apply {
                    setListener(this@DorvaDorBannerAd)
                }
                clickTrackers = ad.tracking?.click
                impressionTrackers = ad.tracking?.impression
                adBidPrice = ad.ecpm
                // Size falls back per dimension, so a missing size gives 320 by 50, and the view
                // converts these from dp to pixels.
                ad.html?.let { html ->
                    bannerView?.bannerAd = BannerAd(
                        htmlContent = html,
                        width = ad.size?.width ?: 320,
                        height = ad.size?.height ?: 50
                    )
                }
                // Called last, so the returned callback is set only after view, trackers and price
                // are set; events fired before this line reach the trackers but not the mediation
                // callback.
                mediationCallback = callback.onSuccess(this@DorvaDorBannerAd)
            }
        }
    )
}
