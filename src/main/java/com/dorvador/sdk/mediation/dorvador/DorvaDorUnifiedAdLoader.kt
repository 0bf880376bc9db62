/*
 * Loads an DorvaDor ad of unified type through a lazily built AdLoader and, depending on the type
 * the response carries, wraps it as either a banner view or a native ad before reporting success.
 * The value returned by the caller's onSuccess is stored and used later for click and impression
 * events, which also fire the ad's tracking URLs through the same AdLoader. Banner events arrive
 * through the DorvaDorBannerViewListener methods and use trackers copied at load time. Native events
 * arrive through DorvaDorMapper, which reads trackers straight from the Ad. Both inner classes write
 * callback changes back to the outer instance, so they share one stored callback.
 */
package com.dorvador.sdk.mediation.dorvador

import android.content.Context
import android.view.View
import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationBannerAd
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationNativeAd
import com.dorvador.sdk.mediation.MediationNativeAdMapper
import com.dorvador.sdk.mediation.MediationNativeCustomFormatAd
import com.dorvador.sdk.mediation.MediationUnifiedAd
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.admob.AdErrorReporter
import com.dorvador.sdk.mediation.dorvador.view.DorvaDorMediaView
import com.dorvador.sdk.mediation.dorvador.view.MediaContent

class DorvaDorUnifiedAdLoader(
    private val configuration: MediationAdConfiguration,
    private val unifiedAdCallback: MediationAdLoadCallback<MediationUnifiedAd, MediationCallback>
) :
    MediationUnifiedAd,
    DorvaDorBannerViewListener {

    /**
     * Built on first use and then reused, so the instance that loads the ad also sends every
     * tracker URL.
     */
    private val adLoader: AdLoader by lazy { AdLoader() }
    private var mediationBannerAd: MediationBannerAd? = null
    override val nativeCustomFormatAd: MediationNativeCustomFormatAd? = null
    private var bannerView: DorvaDorBannerAdView? = null
    private var mediationNativeAd: MediationNativeAd? = null
    /**
     * Null until a load succeeds, so events that arrive earlier notify no one; it can be replaced
     * later from either inner class.
     */
    override var mediationCallback: MediationCallback? = null
    /**
     * This and clickTrackers are filled only for banner responses and stay null for native ones.
     */
    private var impressionTrackers: List<String>? = null
    private var clickTrackers: List<String>? = null

    override val adType: AdType
        get() = AdType.UNIFIED

    override val bannerAd: MediationBannerAd?
        get() = mediationBannerAd

    override val nativeAd: MediationNativeAd?
        get() = mediationNativeAd

    override val sdk: SDK
        get() = SDK.DORVADOR

    override val ttl: Long
        get() = configuration.ttl

    /**
     * The result arrives asynchronously through the listener below. A repeated call overwrites the
     * banner, native and tracker fields of this same instance.
     */
    fun loadUnifiedAd() {
        adLoader
            .loadAd(
                configuration,
                configuration.context,
                AdType.UNIFIED,
                object : AdListener {
                    // The error is forwarded unchanged, and no field is set.
                    override fun onAdLoadFailure(adError: AdError) {
                        unifiedAdCallback.onFailure(adError)
                    }

                    override fun onAdLoaded(ad: Ad) {
                        // Branches on the type the loaded ad reports, not on the UNIFIED type that
                        // was requested.
                        when (ad.type) {
                            AdType.BANNER -> {
                                bannerView = DorvaDorBannerAdView(
                                    configuration.context
                                )
                                // Registers the outer loader so that the banner's clicks and
                                // impressions reach onAdClicked and onAdImpression below.
                                bannerView?.setListener(this@DorvaDorUnifiedAdLoader)
                                clickTrackers = ad.tracking?.click
                                impressionTrackers = ad.tracking?.impression
                                // With no HTML the view is left without content, but success is
                                // still reported below.
                                if (ad.html != null) {
                                    // A missing size falls back per dimension: a size with only a
                                    // height of 250 gives 320 by 250.
                                    bannerView?.bannerAd =
                                        BannerAd(
                                            ad.html,
                                            ad.size?.width ?: 320,
                                            ad.size?.height ?: 50
                                        )
                                }
                                mediationBannerAd =
                                    UnifiedBannerAd(configuration, bannerView)
                                // Runs after mediationBannerAd is assigned, so a caller reading
                                // getBannerAd inside onSuccess already sees the wrapper.
                                mediationCallback =
                                    unifiedAdCallback.onSuccess(this@DorvaDorUnifiedAdLoader)
                            }

                            AdType.NATIVE -> {
                                // The mapper fills in all its fields during construction, before
                                // success is reported.
                                mediationNativeAd = DorvaDorNativeAd(
                                    DorvaDorMapper(ad, configuration.context),
                                    configuration.ttl
                                )
                                mediationCallback =
                                    unifiedAdCallback.onSuccess(this@DorvaDorUnifiedAdLoader)
                            }

                            else -> {
                                // Any other type is reported as error 505, and onSuccess is not
                                // called.
                                AdErrorReporter.report(
                                    505,
                                    "Unsupported Ad type received", unifiedAdCallback
                                )
                            }
                        }
                    }
                }
            )
    }

    /**
     * Notifies the callback first, then sends each click tracker URL; with no trackers only the
     * callback runs.
     */
    override fun onAdClicked() {
        mediationCallback?.onAdClicked()
        clickTrackers?.forEach { url ->
            adLoader.recordTrackers(url)
        }
    }

    /**
     * Same order as clicks: the callback first, then each impression URL copied at load time.
     */
    override fun onAdImpression() {
        mediationCallback?.onAdImpression()
        impressionTrackers?.forEach { url ->
            adLoader.recordTrackers(url)
        }
    }

    override fun destroy() {
        // No-op
    }

    /**
     * Exposes the banner view. Its own getMediationCallback always returns null, while setting a
     * callback writes to the outer loader, so readers must use the outer getter.
     */
    internal inner class UnifiedBannerAd(
        private val configuration: MediationAdConfiguration,
        private val bannerAdView: DorvaDorBannerAdView?
    ) : MediationBannerAd {
        override val adType: AdType
            get() = AdType.UNIFIED

        override var mediationCallback: MediationCallback?
            get() = null
            set(value) {
                this@DorvaDorUnifiedAdLoader.mediationCallback = value
            }

        override val sdk: SDK
            get() = SDK.DORVADOR

        override val ttl: Long
            get() = configuration.ttl

        /**
         * Null only when the outer loader had no banner view at construction.
         */
        override val view: View?
            get() = bannerAdView

        override fun destroy() {
            // No-op
        }
    }

    /**
     * Copies the ad's fields into the mapper in init, so later changes to the Ad do not reach
     * them.
     */
    inner class DorvaDorMapper(private val ad: Ad, context: Context) : MediationNativeAdMapper() {

        init {
            setHeadLine(ad.title)
            setBody(ad.body)
            setCallToAction(ad.cta)
            setLogo(ad.logo)
            setDspBranding(ad.dspBranding)
            // The media view gets only the main image, passed as the third MediaContent argument
            // with the first two null.
            setMediaView(
                DorvaDorMediaView(context).apply {
                    setMediaContent(
                        MediaContent(
                            null,
                            null,
                            ad.mainImage
                        )
                    )
                }
            )
            setImageURL(ad.mainImage)
            setLandingUrl(ad.destUrl)
            setOverrideClickHandling(false)
            setOverrideImpressionHandling(false)
        }

        override fun destroy() {
            // No-op
        }

        /**
         * Calls super first, then the shared callback, then every click URL read fresh from the
         * ad's tracking data.
         */
        override fun recordClicks() {
            super.recordClicks()
            this@DorvaDorUnifiedAdLoader.mediationCallback?.onAdClicked()
            ad.tracking?.click?.forEach { url ->
                adLoader.recordTrackers(url)
            }
        }

        /**
         * Same order as recordClicks, using the ad's impression URLs.
         */
        override fun recordImpression() {
            super.recordImpression()
            this@DorvaDorUnifiedAdLoader.mediationCallback?.onAdImpression()
            ad.tracking?.impression?.forEach { url ->
                adLoader.recordTrackers(url)
            }
        }

        /**
         * Delegates so that the native and banner paths share the outer loader's single stored
         * callback.
         */
        override fun setMediationCallBack(callback: MediationCallback?) {
            this@DorvaDorUnifiedAdLoader.mediationCallback = callback
        }

        override fun trackViews(
            view: View,
            iconView: View?,
            viewMap: Map<String, View>?
        ) {
            super.trackViews(view, iconView, viewMap)
        }
    }
}
