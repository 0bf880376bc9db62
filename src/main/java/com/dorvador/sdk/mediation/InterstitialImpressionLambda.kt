/*
 * Logs an AD_IMPRESSION for an interstitial from the configuration's request details, then asks
 * the manager to refill the cache for the AdRequestConfiguration.
 */
package com.dorvador.sdk.mediation

internal class InterstitialImpressionLambda(
    private val adRequestConfiguration: AdRequestConfiguration,
    private val dorvadorMediationManager: DorvaDorMediationManager,
    private val configuration: MediationAdConfiguration,

) : () -> Unit {
    override fun invoke() {
        AdLogger.logEvent(
            requestId = configuration.reqId,
            eventType = EventType.AD_IMPRESSION,
            adType = AdType.INTERSTITIAL,
            placement = configuration.placement.id,
            adUnitId = configuration.adUnitId,
            sdk = configuration.sdk_name,
        )
        // Runs after the log call, so the impression is recorded even if the refill throws.
        dorvadorMediationManager.cacheAdAfterAdImpression(adRequestConfiguration)
    }
}
