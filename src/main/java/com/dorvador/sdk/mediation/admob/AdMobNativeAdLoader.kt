/*
 * Loads one AdMob native ad through an AdLoader and is itself the MediationNativeAd handed to the
 * load callback: its texts come from the loaded NativeAd. The app reports the ad's impression and
 * clicks through recordImpression and recordClicks, and paid events arrive from the NativeAd; all
 * of them go to the MediationCallback that callback.onSuccess returns.
 */
package com.dorvador.sdk.mediation.admob

import android.view.View
import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationNativeAd
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.dorvador.DSPBranding
import com.dorvador.sdk.mediation.getRevenuePerImpression
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd

class AdMobNativeAdLoader : MediationNativeAd() {

    /** Set by loadNativeAd; the properties below read it. */
    private lateinit var configuration: MediationAdConfiguration
    private var nativeAd: NativeAd? = null

    override val adType: AdType = AdType.NATIVE
    override val sdk: SDK = SDK.ADMOB
    override val ttl: Long
        get() = configuration.ttl
    override val adUnit: String?
        get() = configuration.adUnitId
    /** Starts from the configured eCPM; AdMobAdapter.setAdeCPM can overwrite it. */
    override var eCPM: Double? = null
    override var mediationCallback: MediationCallback? = null

    override val headLine: String? get() = nativeAd?.headline
    override val body: String? get() = nativeAd?.body
    override val callToAction: String? get() = nativeAd?.callToAction
    override val advertiser: String? get() = nativeAd?.advertiser
    override val imageURL: String? = null
    override val logo: String? = null
    override val landingUrl: String? = null
    override val dspBranding: DSPBranding? = null
    override val mediaView: View? = null
    override val starRating: Double? = null
    override val overrideClickHandling: Boolean = false
    override val overrideImpressionHandling: Boolean = false

    fun loadNativeAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationNativeAd, MediationCallback>
    ) {
        this.configuration = configuration
        eCPM = configuration.eCPM
        AdLoader.Builder(configuration.context, configuration.adUnitId)
            .forNativeAd { ad ->
                nativeAd = ad
                ad.setOnPaidEventListener {
                    mediationCallback?.onAdRevenuePaid(
                        getRevenuePerImpression(it.valueMicros.toDouble(), SDK.ADMOB),
                        configuration.adUnitId,
                        SDK.ADMOB.name
                    )
                }
                mediationCallback = callback.onSuccess(this)
            }
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(error: LoadAdError) {
                    callback.onFailure(AdError(error.code, error.message))
                }
            })
            .build()
            .loadAd(AdRequest.Builder().build())
    }

    override fun recordImpression() {
        mediationCallback?.onAdImpression()
    }

    override fun recordClicks() {
        mediationCallback?.onAdClicked()
    }

    override fun destroy() {
        nativeAd?.destroy()
    }
}
