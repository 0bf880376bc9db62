/*
 * Wraps an ironSource LevelPlay native ad as a MediationNativeAd, and the same object listens to
 * that ad's events. loadAd builds the LevelPlay ad and starts loading it. The SDK then calls
 * onAdLoaded or onAdLoadFailed, which report the result to the load callback. On success,
 * onAdLoaded prepares the icon and layout views and keeps the MediationCallback returned by
 * onSuccess. Impression, click and revenue events reach that callback only after this point. The
 * text and image getters read the loaded LevelPlayNativeAd when called and return null until it
 * exists.
 */
package com.dorvador.sdk.mediation.ironsource

import android.view.View
import android.widget.ImageView
import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.AdLogger
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.EventType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationNativeAd
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.getFirstFewDecimalDigitsAsString
import com.dorvador.sdk.mediation.getRevenuePerImpression
import com.dorvador.sdk.mediation.dorvador.DSPBranding
import com.ironsource.mediationsdk.ads.nativead.LevelPlayMediaView
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAdListener
import com.ironsource.mediationsdk.ads.nativead.NativeAdLayout
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.logger.IronSourceError

class IronSourceNativeAd(
    private val configuration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationNativeAd, MediationCallback>
) : MediationNativeAd(), LevelPlayNativeAdListener {
    override var adUnit: String? = null
    override var mediationCallback: MediationCallback? = null
    override var eCPM: Double? = null
    override val adType: AdType
        get() = AdType.NATIVE
    override val sdk: SDK
        get() = SDK.IRONSOURCE
    /**
     * Each content getter reads nativeAd at call time, so it returns null before a load succeeds;
     * destroy does not clear the reference.
     */
    override val body: String?
        get() = nativeAd?.body
    override val callToAction: String?
        get() = nativeAd?.callToAction
    override val headLine: String?
        get() = nativeAd?.title
    override val advertiser: String?
        get() = nativeAd?.advertiser
    /**
     * imageURL and logo both come from the icon's URI.
     */
    override val imageURL: String?
        get() = nativeAd?.icon?.uri?.toString()
    override val dspBranding: DSPBranding?
        get() = null
    override val landingUrl: String?
        get() = null
    override val logo: String?
        get() = nativeAd?.icon?.uri?.toString()
    /**
     * The media view is created when this object is constructed, from configuration.context, not
     * taken from the loaded ad.
     */
    override val mediaView: View?
        get() = levelPlayMediaView
    override val starRating: Double?
        get() = null
    /**
     * Clicks reach mediationCallback both from the SDK's onAdClicked and from recordClicks.
     */
    override val overrideClickHandling: Boolean
        get() = true
    override val overrideImpressionHandling: Boolean
        get() = false
    override val ttl: Long
        get() = configuration.ttl
    private var adBidPrice: Double? = null
    private var nativeAd: LevelPlayNativeAd? = null
    /**
     * These views exist before any load; onAdLoaded fills iconView and registers the ad on
     * nativeAdLayout.
     */
    val levelPlayMediaView: LevelPlayMediaView = LevelPlayMediaView(configuration.context)
    val nativeAdLayout = NativeAdLayout(configuration.context)
    val iconView = ImageView(configuration.context)
    /**
     * The ad unit id is passed as the placement name. If build returns null, nativeAd stays null
     * and no listener is set, so neither load callback runs.
     */
    fun loadAd() {
        nativeAd =
            LevelPlayNativeAd
                .Builder()
                .withPlacementName(configuration.adUnitId)
                .build()?.also {
                    // The listener is set before loadAd so that the load result reaches this
                    // object.
                    it.setListener(this)
                    it.loadAd()
                }
    }

    override fun destroy() {
        nativeAd?.destroyAd()
    }

    override fun onAdClicked(
        nativeAd: LevelPlayNativeAd,
        adInfo: AdInfo
    ) {
        mediationCallback?.onAdClicked()
    }

    /**
     * Revenue is converted by getRevenuePerImpression before it is reported, and it is tagged with
     * the ad unit from adInfo.
     */
    override fun onAdImpression(
        nativeAd: LevelPlayNativeAd,
        adInfo: AdInfo?
    ) {
        mediationCallback?.onAdImpression()
        mediationCallback?.onAdRevenuePaid(
            getRevenuePerImpression(adInfo!!.revenue, SDK.IRONSOURCE),
            adInfo.adUnit,
            SDK.IRONSOURCE.name,
        )
    }

    override fun onAdLoadFailed(
        nativeAd: LevelPlayNativeAd,
        error: IronSourceError?
    ) {
        // A null error produces no failure callback, so the load callback hears nothing for that
        // request.
        if (error != null) {
            callback.onFailure(AdError(error.errorCode, error.errorMessage))
        }
    }

    override fun onAdLoaded(
        nativeAd: LevelPlayNativeAd?,
        adInfo: AdInfo?
    ) {
        // A null ad clears the icon and skips view registration, but success is still reported
        // below.
        iconView.setImageDrawable(nativeAd?.icon?.drawable)
        nativeAd?.let {
            nativeAdLayout.registerNativeAdViews(it)
        }
        // Until this assignment, every mediationCallback call above and below is skipped by the
        // safe call.
        mediationCallback = callback.onSuccess(this)
        // eCPM keeps the raw revenue from adInfo, while revenue-paid events send the converted
        // value.
        eCPM = adInfo?.revenue
        adUnit = adInfo?.adUnit
        AdLogger.logEvent(
            requestId = configuration.reqId,
            eventType = EventType.AD_ECPM,
            adType = adType,
            placement = configuration.placement.id,
            adUnitId = configuration.adUnitId,
            sdk = sdk,
            configuration = configuration,
            extras = mutableMapOf<String, String>().apply {
                // Revenue is logged in micros, cut to 4 decimal places, with the currency fixed to
                // USD.
                put("valueMicros", getFirstFewDecimalDigitsAsString(4, adInfo!!.revenue))
                put("currencyCode", "USD")
                put("precision", adInfo.precision)
            },
        )
    }

    /**
     * The base behaviour runs first, then the click is forwarded.
     */
    override fun recordClicks() {
        super.recordClicks()
        mediationCallback?.onAdClicked()
    }

    override fun recordImpression() {
        super.recordImpression()
        mediationCallback?.onAdImpression()
    }
}
