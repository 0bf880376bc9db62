/*
 * Logs an AD_CLICKED event for an interstitial ad each time it is invoked, taking request id,
 * placement, ad unit and SDK from the configuration.
 */
package com.dorvador.sdk.mediation

internal class InterstitialClickLambda(
    private val configuration: MediationAdConfiguration
) : () -> Unit {
    override fun invoke() {
        AdLogger.logEvent(
            requestId = configuration.reqId,
            eventType = EventType.AD_CLICKED,
            adType = AdType.INTERSTITIAL,
            placement = configuration.placement.id,
            adUnitId = configuration.adUnitId,
            sdk = configuration.sdk_name
        )
    }
}
