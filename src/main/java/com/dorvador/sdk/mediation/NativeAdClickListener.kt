/*
 * Logs a native ad click, with the ad's headline and body as extras.
 */
package com.dorvador.sdk.mediation

internal class NativeAdClickListener(
    private val configuration: MediationAdConfiguration,
    private val ad: MediationNativeAd
) : () -> Unit {

    override fun invoke() {

        AdLogger.logEvent(
            requestId = configuration.reqId,
            eventType = EventType.AD_CLICKED,
            adType = AdType.NATIVE,
            placement = configuration.placement.id,
            adUnitId = configuration.adUnitId,
            sdk = configuration.sdk_name,
            extras = buildMap {
                // Both texts must be non-null here. take(100) keeps at most 100 characters, so a
                // 250-character body is logged as 100.
                this["headline"] = ad.headLine!!.take(100)
                this["body"] = ad.body!!.take(100)
            }
        )

    }

}
