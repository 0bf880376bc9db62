/*
 * A native house ad as the mediation layer sees it: reads its assets from the mapper and hands
 * impressions, clicks and the callback on to it.
 */
package com.dorvador.sdk.mediation.dorvador

import android.view.View
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationNativeAd
import com.dorvador.sdk.mediation.MediationNativeAdMapper
import com.dorvador.sdk.mediation.SDK

/**
 * Adapts a native house ad for the mediation layer by forwarding nearly every property and action
 * to the given mapper. The forwarded values are read from the mapper on each access rather than
 * copied. Setting mediationCallback also hands it to the mapper, so events the mapper raises reach
 * whatever callback was last set. advertiser and starRating are the only assets fixed at null, and
 * ttl comes from the constructor.
 */
internal class DorvaDorNativeAd(
    private val mapper: MediationNativeAdMapper,
    override val ttl: Long
) : MediationNativeAd() {
    override var mediationCallback: MediationCallback? = null
        set(value) {
            field = value
            // Forwarding keeps the mapper's callback in step with this one, and a null is passed
            // on to the mapper as well.
            mapper.setMediationCallBack(value)
        }
    override val adType: AdType get() = AdType.NATIVE
    override val sdk: SDK get() = SDK.DORVADOR
    override val headLine: String? get() = mapper.headLine
    override val body: String? get() = mapper.body
    override val callToAction: String? get() = mapper.callToAction
    override val advertiser: String? get() = null
    override val imageURL: String? get() = mapper.imageURL
    override val logo: String? get() = mapper.logo
    override val landingUrl: String? get() = mapper.landingUrl
    override val dspBranding: DSPBranding? get() = mapper.dspBranding
    override val mediaView: View? get() = mapper.mediaView
    override val starRating: Double? get() = null
    override val overrideClickHandling: Boolean get() = mapper.overrideClickHandling
    override val overrideImpressionHandling: Boolean get() = mapper.overrideImpressionHandling

    override fun recordImpression() = mapper.recordImpression()

    override fun recordClicks() = mapper.recordClicks()

    override fun destroy() = mapper.destroy()
}
