/*
 * On a native ad impression, first calls the manager's cacheAdAfterAdImpression for the stored
 * request configuration. It then logs the impression with the ad's headline and body as extras.
 */
package com.dorvador.sdk.mediation

internal class NativeAdImpressionListener(
    private val manager: DorvaDorMediationManager,
    private val requestConfiguration: AdRequestConfiguration,
    private val configuration: MediationAdConfiguration, private val ad: MediationNativeAd
) : () -> Unit {

    override fun invoke() {

        manager.cacheAdAfterAdImpression(requestConfiguration)

        AdLogger.logEvent(
            requestId = configuration.reqId,
            eventType = EventType.AD_IMPRESSION,
            adType = AdType.NATIVE,
            placement = configuration.placement.id,
            adUnitId = configuration.adUnitId,
            sdk = configuration.sdk_name,
            extras = buildMap {
                // The same limits apply as on click: each text must be non-null and is cut to 100
                // characters.
                this["headline"] = ad.headLine!!.take(100)
                this["body"] = ad.body!!.take(100)
            }
        )

    }

}
