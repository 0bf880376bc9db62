package com.dorvador.sdk.mediation

internal class NativeAdClickListener(
    private val configuration: MediationAdConfiguration,
    private val ad: MediationNativeAd
) : () -> Unit {

    override fun invoke() {

        AdLogger.logEvent(
            reqId = configuration.reqId,
            event = EventType.AD_CLICKED,
            adType = AdType.NATIVE,
            placementId = configuration.placement.id,
            adUnitId = configuration.adUnitId,
            network = configuration.sdk_name,
            extra = buildMap {
                // Throws NullPointerException if the headline or body is null. Each value is cut
                // to its first 100 characters.
                this["headline"] = ad.headLine!!.take(100)
                this["body"] = ad.body!!.take(100)
            }
        )

    }

}
