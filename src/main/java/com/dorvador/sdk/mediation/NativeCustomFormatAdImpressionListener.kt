/*
 * On a native custom format impression, calls the manager's cacheAdAfterAdImpression with the
 * stored request configuration before logging the impression event, which carries no extras.
 */
package com.dorvador.sdk.mediation

internal class NativeCustomFormatAdImpressionListener(
    private val manager: DorvaDorMediationManager,
    private val requestConfiguration: AdRequestConfiguration,
    private val configuration: MediationAdConfiguration
) : () -> Unit {

    override fun invoke() {

        // This runs for every impression, whichever SDK served the ad.
        manager.cacheAdAfterAdImpression(requestConfiguration)

        AdLogger.logEvent(
            requestId = configuration.reqId,
            eventType = EventType.AD_IMPRESSION,
            adType = AdType.NATIVE_CUSTOM,
            placement = configuration.placement.id,
            adUnitId = configuration.adUnitId,
            sdk = configuration.sdk_name
        )

    }

}
