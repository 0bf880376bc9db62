/*
 * Logs an AD_IMPRESSION event for an app-open ad each time it is invoked, taking request id,
 * placement, ad unit and SDK from the configuration.
 */
package com.dorvador.sdk.mediation

internal class AppOpenImpressionLambda(
    private val configuration: MediationAdConfiguration,
) : () -> Unit {
    override fun invoke() {
        AdLogger.logEvent(
            requestId = configuration.reqId,
            eventType = EventType.AD_IMPRESSION,
            adType = AdType.APP_OPEN,
            placement = configuration.placement.id,
            adUnitId = configuration.adUnitId,
            sdk = configuration.sdk_name,
        )
    }
}
