/*
 * On a unified ad impression, asks the manager to cache another ad for the same request
 * configuration and then logs AD_IMPRESSION.
 */
package com.dorvador.sdk.mediation

internal class UnifiedImpressionHandler(
    private val requestConfiguration: AdRequestConfiguration,
    private val manager: DorvaDorMediationManager,
    private val configuration: MediationAdConfiguration
) : () -> Unit {
    override fun invoke() {
        // The caching call runs first, so the impression is logged only if this call returns
        // normally.
        manager.cacheAdAfterAdImpression(requestConfiguration)
        AdLogger.logEvent(
            configuration.reqId,
            EventType.AD_IMPRESSION,
            AdType.UNIFIED,
            configuration.placement.id,
            configuration.adUnitId,
            configuration.sdk_name
        )
    }
}
