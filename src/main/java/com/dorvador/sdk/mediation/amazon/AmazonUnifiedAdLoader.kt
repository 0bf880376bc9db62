/*
 * Fronts GAMUnifiedAdLoader with an Amazon display bid: loadUnifiedAd requests a bid for the first
 * configured size, and on success createGamRequest writes four Amazon targeting keys into the
 * configuration's adTargeting before starting the GAM loader with the same callback. A failed bid
 * starts that loader too, just without the Amazon keys. The GAM loader, not this object, delivers
 * the result, which is why mediationCallback reads null and ignores writes.
 */
package com.dorvador.sdk.mediation.amazon

import android.view.View
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationBannerAd
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationNativeAd
import com.dorvador.sdk.mediation.MediationNativeCustomFormatAd
import com.dorvador.sdk.mediation.MediationUnifiedAd
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.admob.AdErrorReporter
import com.dorvador.sdk.mediation.gam.GAMUnifiedAdLoader
import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdBannerListener
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize

class AmazonUnifiedAdLoader(
    private val configuration: MediationAdConfiguration,
    private val unifiedAdCallback: MediationAdLoadCallback<MediationUnifiedAd, MediationCallback>
) : MediationUnifiedAd, DTBAdBannerListener {
    override val bannerAd: MediationBannerAd
        get() = TODO("Not yet implemented")
    override val nativeAd: MediationNativeAd
        get() = TODO("Not yet implemented")
    override val nativeCustomFormatAd: MediationNativeCustomFormatAd
        get() = TODO("Not yet implemented")
    override val adType: AdType
        get() = AdType.UNIFIED
    override val sdk: SDK
        get() = SDK.AMAZON
    override val ttl: Long
        get() = configuration.ttl
    /**
     * Reads always return null and writes are discarded, so this object never relays ad events
     * itself.
     */
    override var mediationCallback: MediationCallback?
        get() = null
        set(value) {}

    fun loadUnifiedAd() {
        // Only the first size is bid on; a null or empty size list reports 304.
        val adSize = configuration.adSize?.firstOrNull()
        if (adSize != null) {
            val adLoader = DTBAdRequest()
            // A display size built from the configured width, height and id, where the rewarded
            // loader uses video sizes.
            val dtbAdSize = DTBAdSize(adSize.width, adSize.height, adSize.id)
            adLoader.setSizes(dtbAdSize)
            adLoader.loadAd(object : DTBAdCallback {
                override fun onFailure(adError: AdError) {
                    // A failed bid falls back to a plain GAM unified load with the same
                    // configuration and callback.
                    GAMUnifiedAdLoader(
                        configuration,
                        this@AmazonUnifiedAdLoader.unifiedAdCallback
                    ).loadUnifiedAd()
                }

                override fun onSuccess(adResponse: DTBAdResponse) {
                    // Only the exact string "GAM" is accepted; any other value reports 305 with no
                    // fallback.
                    if (configuration.mmPartner == "GAM") {
                        createGamRequest(adResponse)
                    } else AdErrorReporter.report(
                        305,
                        "Bidder partner undefined or unsupported",
                        this@AmazonUnifiedAdLoader.unifiedAdCallback
                    )
                }
            })
        }else{
            AdErrorReporter.report(
                304,
                "Ad sizes absent",
                unifiedAdCallback
            )
        }
    }

    private fun createGamRequest(adResponse: DTBAdResponse) {
        // The keys are written into the configuration's own map, so the GAM loader reaches them
        // through the shared configuration; a null adTargeting skips the copy but the load still
        // runs. Each key takes the first value of Amazon's list, or null when Amazon sent no such
        // key.
        configuration.adTargeting?.apply {
            put("amzn_b",adResponse.defaultDisplayAdsRequestCustomParams["amzn_b"]?.get(0))
            put("amzn_h",adResponse.defaultDisplayAdsRequestCustomParams["amzn_h"]?.get(0))
            put("amznslots",adResponse.defaultDisplayAdsRequestCustomParams["amznslots"]?.get(0))
            put("amznp",adResponse.defaultDisplayAdsRequestCustomParams["amznp"]?.get(0))
        }
        GAMUnifiedAdLoader(
            configuration,
            this@AmazonUnifiedAdLoader.unifiedAdCallback
        ).loadUnifiedAd()
    }

    //Amazon Listener
    override fun onAdClicked(p0: View?) {
        TODO("Not yet implemented")
    }

    override fun onAdClosed(p0: View?) {
        TODO("Not yet implemented")
    }

    override fun onAdFailed(p0: View?) {
        TODO("Not yet implemented")
    }

    override fun onAdLeftApplication(p0: View?) {
        TODO("Not yet implemented")
    }

    override fun onAdLoaded(p0: View?) {
        TODO("Not yet implemented")
    }

    override fun onAdOpen(p0: View?) {
        TODO("Not yet implemented")
    }

    override fun onImpressionFired(p0: View?) {
        TODO("Not yet implemented")
    }

    override fun destroy() {
        TODO("Not yet implemented")
    }

}
