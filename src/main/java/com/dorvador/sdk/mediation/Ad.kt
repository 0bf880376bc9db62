/*
 * Declares the objects that adapters return for loaded ads. A common Ad carries the type, network,
 * ttl and an optional price and ad unit. Each format subtype adds how it is shown and a settable
 * receiver slot. The manager caches any of them and judges them by ttl and eCPM, and the
 * per-format load callbacks supply the receiver that goes into that slot. MediationNativeAdMapper
 * is a separate, mutable holder whose assets an adapter fills through setters.
 */
package com.dorvador.sdk.mediation

import android.content.Context
import android.view.View
import com.dorvador.sdk.mediation.dorvador.DSPBranding

/**
 * An ad that an adapter loaded. Its events go to the receiver that the load callback or the
 * cache hands it as mediationCallback.
 */
interface Ad {
    val adType: AdType
    val sdk: SDK
    /**
     * In minutes. The manager's isExpired compares the age of the cache entry with ttl * 60_000
     * ms, so a ttl of 30 expires an entry after 1,800,000 ms.
     */
    val ttl: Long
    /**
     * Null unless an adapter overrides it. When a request carries a yield group price range, the
     * cache never serves an ad whose eCPM is null.
     */
    val eCPM: Double?
        get() = null
    val adUnit: String?
        get() = null

    fun destroy()
}

interface MediationBannerAd : Ad {
    val view: View?
    var mediationCallback: MediationCallback?
}

interface MediationInterstitialAd : Ad {
    var mediationCallback: MediationInterstitialCallback?
    fun showAd(context: Context)
}

interface MediationRewardedAd : Ad {
    var mediationCallback: MediationRewardedCallback?
    fun showAd(context: Context)
}

interface MediationAppOpenAd : Ad {
    var mediationCallback: MediationAppOpenCallback?
    fun showAd(context: Context)
}

interface MediationNativeCustomFormatAd : Ad {
    var mediationCallback: MediationCallback?
    fun getText(assetName: String): CharSequence?
}

/** One load that may fill with a banner, a native or a custom-format ad. */
interface MediationUnifiedAd : Ad {
    /**
     * Whichever of these is filled, the unified load callback attaches one AdListenerReceiver that
     * wraps the loader's general events listener.
     */
    val bannerAd: MediationBannerAd?
    val nativeAd: MediationNativeAd?
    val nativeCustomFormatAd: MediationNativeCustomFormatAd?
    var mediationCallback: MediationCallback?
}

abstract class MediationNativeAd : Ad {
    abstract var mediationCallback: MediationCallback?
    abstract val headLine: String?
    abstract val body: String?
    abstract val callToAction: String?
    abstract val advertiser: String?
    abstract val imageURL: String?
    abstract val logo: String?
    abstract val landingUrl: String?
    abstract val dspBranding: DSPBranding?
    abstract val mediaView: View?
    abstract val starRating: Double?
    abstract val overrideClickHandling: Boolean
    abstract val overrideImpressionHandling: Boolean

    /** The app calls these when it shows the ad and when the user taps it. */
    open fun recordImpression() {}
    open fun recordClicks() {}
}

/** Holds the assets of a native ad that a network answered with; a MediationNativeAd reads them. */
abstract class MediationNativeAdMapper {
    /**
     * Every asset has a public getter and a private setter, so it changes only through the set
     * methods below. Each starts as null, or false for the flags, until the adapter sets it.
     */
    var headLine: String? = null
        private set
    var body: String? = null
        private set
    var callToAction: String? = null
        private set
    var logo: String? = null
        private set
    var dspBranding: DSPBranding? = null
        private set
    var mediaView: View? = null
        private set
    var imageURL: String? = null
        private set
    var landingUrl: String? = null
        private set
    var overrideClickHandling: Boolean = false
        private set
    var overrideImpressionHandling: Boolean = false
        private set

    fun setHeadLine(headLine: String?) { this.headLine = headLine }
    fun setBody(body: String?) { this.body = body }
    fun setCallToAction(callToAction: String?) { this.callToAction = callToAction }
    fun setLogo(logo: String?) { this.logo = logo }
    fun setDspBranding(dspBranding: DSPBranding?) { this.dspBranding = dspBranding }
    fun setMediaView(mediaView: View?) { this.mediaView = mediaView }
    fun setImageURL(imageURL: String?) { this.imageURL = imageURL }
    fun setLandingUrl(landingUrl: String?) { this.landingUrl = landingUrl }
    fun setOverrideClickHandling(value: Boolean) { overrideClickHandling = value }
    fun setOverrideImpressionHandling(value: Boolean) { overrideImpressionHandling = value }

    /**
     * This is the only abstract member, so each mapper decides for itself where the receiver is
     * kept.
     */
    abstract fun setMediationCallBack(callback: MediationCallback?)
    open fun destroy() {}
    open fun recordClicks() {}
    open fun recordImpression() {}
    open fun trackViews(view: View, iconView: View?, viewMap: Map<String, View>?) {}
}
