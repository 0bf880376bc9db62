/*
 * Loads one interstitial through AdLoader and, on success, keeps the Ad, builds a
 * DorvadorInterstitialAdView with this object as its listener, stores tracker URLs and price, and
 * writes the view and this instance into the companion before reporting success. showAd only
 * starts DorvaDorInterstitialActivity with no extras, so the companion fields are the sole link
 * between a load and its display. Each new successful load replaces them.
 */
package com.dorvador.sdk.mediation.dorvador

import android.content.Context
import android.content.Intent
import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationInterstitialAd
import com.dorvador.sdk.mediation.MediationInterstitialCallback
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.getRevenuePerImpression

/**
 * Wraps one DorvaDor interstitial load. The loaded view and this instance are published through the
 * companion so the interstitial activity can reach them.
 */
internal class DorvaDorInterstitialAd(
    private val configuration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationInterstitialAd, MediationCallback>
) : MediationInterstitialAd, DorvaDorInterstitialViewListener {
    private val adLoader: AdLoader by lazy { AdLoader() }
    /**
     * Set only when onSuccess returns a MediationInterstitialCallback; otherwise it stays null and
     * events reach the trackers alone.
     */
    override var mediationCallback: MediationInterstitialCallback? = null
    private var clickTrackers: List<String>? = null
    private var impressionTrackers: List<String>? = null
    private var adBidPrice: Double? = null
    private var ad: Ad? = null

    override fun destroy() {
        TODO("Not yet implemented")
    }

    override val adType: AdType get() = AdType.INTERSTITIAL

    override val adUnit: String get() = configuration.adUnitId

    override val eCPM: Double? get() = adBidPrice

    override val sdk: SDK get() = SDK.DORVADOR

    override val ttl: Long get() = configuration.ttl

    override fun onAdClicked() {
        mediationCallback?.onAdClicked()
        clickTrackers?.forEach { url ->
            adLoader.recordTrackers(url)
        }
    }

    override fun onAdImpression() {
        mediationCallback?.onAdImpression()
        impressionTrackers?.forEach { url ->
            adLoader.recordTrackers(url)
        }
        // Revenue per impression comes from the stored bid price and is sent once for every
        // impression event.
        mediationCallback?.onAdRevenuePaid(
            value = getRevenuePerImpression(
                adBidPrice!!,
                SDK.DORVADOR
            ),
            adUnitId = configuration.adUnitId,
            network = SDK.DORVADOR.name
        )
    }

    /**
     * The passed context is not used; the activity starts from the configuration's context, and
     * FLAG_ACTIVITY_NEW_TASK lets that work when that context is not an Activity.
     */
    override fun showAd(context: Context) {
        Intent(configuration.context, DorvaDorInterstitialActivity::class.java).also { intent ->
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            configuration.context.startActivity(intent)
        }
    }

    fun loadAd() = adLoader.loadAd(
        adConfig = configuration,
        context = configuration.context,
        adType = AdType.INTERSTITIAL,
        listener = object : AdListener {
            override fun onAdLoadFailure(adError: AdError) {
                callback.onFailure(adError)
            }

            override fun onAdLoaded(ad: Ad) {
                this@DorvaDorInterstitialAd.ad = ad
                // Written to the shared companion field, so a later successful load replaces the
                // view of an earlier one.
                interstitialAdView = DorvadorInterstitialAdView(configuration.context).apply {
                    setListener(this@DorvaDorInterstitialAd)
                }
                clickTrackers = ad.tracking?.click
                impressionTrackers = ad.tracking?.impression
                adBidPrice = ad.ecpm
                // Without markup the view gets no interstitialAd, yet the load still reports
                // success.
                ad.html?.let { html ->
                    interstitialAdView?.interstitialAd = InterstitialAd(htmlContent = html)
                }
                // Published before onSuccess so the instance is reachable as soon as the mediation
                // layer may call showAd.
                DorvaDorInterstitialAd.instance = this@DorvaDorInterstitialAd
                mediationCallback = callback.onSuccess(this@DorvaDorInterstitialAd) as? MediationInterstitialCallback
            }
        }
    )

    internal companion object {
        var interstitialAdView: DorvadorInterstitialAdView? = null
        // Reading it before any successful load throws UninitializedPropertyAccessException.
        lateinit var instance: DorvaDorInterstitialAd
    }
}
