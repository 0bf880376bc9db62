/*
 * Loads one Ad Manager unified ad: a single AdLoader request that may fill with a banner view, a
 * native ad or an ad of one of the configured custom formats. The loaded ad is exposed as
 * bannerAd, nativeAd or nativeCustomFormatAd (the others stay null), each a small wrapper whose
 * events, like the loader's own AdListener events, go to this unified ad's mediationCallback.
 * AmazonUnifiedAdLoader hands its loads here too, after adding its bid keys to the targeting.
 */
package com.dorvador.sdk.mediation.gam

import android.view.View
import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationBannerAd
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationNativeAd
import com.dorvador.sdk.mediation.MediationNativeCustomFormatAd
import com.dorvador.sdk.mediation.MediationUnifiedAd
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.dorvador.DSPBranding
import com.dorvador.sdk.mediation.getBannerAdSizes
import com.dorvador.sdk.mediation.getRevenuePerImpression
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeCustomFormatAd

/**
 * Drives one Ad Manager request from start to result. loadUnifiedAd registers a handler for each
 * possible fill and sends the request. Whichever handler fires stores its wrapper in its slot and
 * calls loaded, which hands this loader to the load callback and keeps the returned
 * MediationCallback. The inner wrappers read and write that same property through delegation, so
 * all ad events, paid revenue and the loader's AdListener events go to one callback. Until
 * onSuccess returns, mediationCallback is null and any event is dropped.
 */
class GAMUnifiedAdLoader(
    private val configuration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationUnifiedAd, MediationCallback>
) : AdListener(), MediationUnifiedAd {

    override val adType: AdType = AdType.UNIFIED
    override val sdk: SDK = SDK.GAM
    override val ttl: Long
        get() = configuration.ttl
    /**
     * eCPM is a val evaluated once when the loader is built, while ttl and adUnit are getters that
     * read the configuration on every access.
     */
    override val eCPM: Double? = configuration.eCPM
    override val adUnit: String?
        get() = configuration.adUnitId
    override var mediationCallback: MediationCallback? = null

    /** Only the one the request filled with is set. */
    override var bannerAd: MediationBannerAd? = null
        private set
    override var nativeAd: MediationNativeAd? = null
        private set
    override var nativeCustomFormatAd: MediationNativeCustomFormatAd? = null
        private set

    fun loadUnifiedAd() {
        // The sizes are spread as varargs into forAdManagerAdView, so the banner request accepts
        // any of them.
        val sizes = getBannerAdSizes(configuration.adaptiveAdWidth, configuration.adaptiveAdHeight, configuration)
        val builder = AdLoader.Builder(configuration.context, configuration.adUnitId)
            .forAdManagerAdView({ adView ->
                adView.setOnPaidEventListener { paid(it) }
                // The slot is filled before loaded() so that the receiver of onSuccess(this)
                // already sees the banner.
                bannerAd = Banner(adView)
                loaded()
            }, *sizes)
            .forNativeAd { ad ->
                ad.setOnPaidEventListener { paid(it) }
                nativeAd = Native(ad)
                loaded()
            }
            // The loader's AdListener, this object, gets the banner's and custom format's clicks
            // and impressions as well as a failed load.
            .withAdListener(this)
        // A null or empty id list registers no custom format handler, which leaves only banner and
        // native as possible fills. The null argument sets no custom click listener.
        configuration.nativeCustomFormatId?.forEach { formatId ->
            builder.forCustomFormatAd(formatId, { ad ->
                nativeCustomFormatAd = CustomFormat(ad)
                loaded()
            }, null)
        }
        // One request covers every registered format, and the result arrives later on one of the
        // handlers above or on onAdFailedToLoad.
        builder.build().loadAd(configuration.getAdRequest(configuration.adTargeting))
    }

    private fun loaded() {
        // The callback returned by onSuccess becomes the shared event sink for this loader and its
        // wrappers.
        mediationCallback = callback.onSuccess(this)
    }

    private fun paid(adValue: AdValue) {
        // valueMicros is converted to Double before getRevenuePerImpression, and the report also
        // names the ad unit and SDK.GAM.name, the enum constant's name.
        mediationCallback?.onAdRevenuePaid(
            getRevenuePerImpression(adValue.valueMicros.toDouble(), SDK.GAM),
            configuration.adUnitId,
            SDK.GAM.name
        )
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        // A failed load goes to the load callback, not to mediationCallback, and passes the SDK's
        // code and message unchanged.
        callback.onFailure(AdError(error.code, error.message))
    }

    override fun onAdClicked() {
        mediationCallback?.onAdClicked()
    }

    override fun onAdImpression() {
        mediationCallback?.onAdImpression()
    }

    /**
     * Destroys whichever wrapper is set, and null slots are skipped.
     */
    override fun destroy() {
        bannerAd?.destroy()
        nativeAd?.destroy()
        nativeCustomFormatAd?.destroy()
    }

    private inner class Banner(private val adView: AdManagerAdView) : MediationBannerAd {
        override val adType: AdType = AdType.BANNER
        override val sdk: SDK = SDK.GAM
        override val ttl: Long get() = configuration.ttl
        override val eCPM: Double? get() = configuration.eCPM
        override val adUnit: String? get() = configuration.adUnitId
        override val view: View get() = adView
        /**
         * Because this delegates to the loader's property, a callback set through any wrapper
         * replaces it for the loader and the other wrappers too.
         */
        override var mediationCallback: MediationCallback? by this@GAMUnifiedAdLoader::mediationCallback
        override fun destroy() = adView.destroy()
    }

    /** The app reports the native ad's impression and clicks through recordImpression and recordClicks. */
    private inner class Native(private val ad: NativeAd) : MediationNativeAd() {
        override val adType: AdType = AdType.NATIVE
        override val sdk: SDK = SDK.GAM
        override val ttl: Long get() = configuration.ttl
        override val eCPM: Double? get() = configuration.eCPM
        override val adUnit: String? get() = configuration.adUnitId
        override var mediationCallback: MediationCallback? by this@GAMUnifiedAdLoader::mediationCallback
        override val headLine: String? get() = ad.headline
        override val body: String? get() = ad.body
        override val callToAction: String? get() = ad.callToAction
        override val advertiser: String? get() = ad.advertiser
        /**
         * None of the image, logo, landing or branding assets are taken from the NativeAd, so all
         * of them stay null.
         */
        override val imageURL: String? = null
        override val logo: String? = null
        override val landingUrl: String? = null
        override val dspBranding: DSPBranding? = null
        override val mediaView: View? = null
        override val starRating: Double? = null
        override val overrideClickHandling: Boolean = false
        override val overrideImpressionHandling: Boolean = false
        /**
         * Neither method records anything with the NativeAd itself, and each only forwards to the
         * shared callback.
         */
        override fun recordImpression() { mediationCallback?.onAdImpression() }
        override fun recordClicks() { mediationCallback?.onAdClicked() }
        override fun destroy() = ad.destroy()
    }

    private inner class CustomFormat(private val ad: NativeCustomFormatAd) : MediationNativeCustomFormatAd {
        override val adType: AdType = AdType.NATIVE_CUSTOM
        override val sdk: SDK = SDK.GAM
        override val ttl: Long get() = configuration.ttl
        override val eCPM: Double? get() = configuration.eCPM
        override val adUnit: String? get() = configuration.adUnitId
        override var mediationCallback: MediationCallback? by this@GAMUnifiedAdLoader::mediationCallback
        /**
         * Asset text is read from the Ad Manager ad by the asset name that the custom format
         * defines.
         */
        override fun getText(assetName: String): CharSequence? = ad.getText(assetName)
        override fun destroy() = ad.destroy()
    }
}
