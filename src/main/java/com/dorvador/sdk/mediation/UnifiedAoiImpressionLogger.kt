/*
 * Logs an AD_IMPRESSION event for a unified AOI ad on each invocation. The event uses the request,
 * placement, ad unit and SDK fields of the configuration it holds.
 */
package com.dorvador.sdk.mediation

internal class UnifiedAoiImpressionLogger(
    private val configuration: MediationAdConfiguration
) : () -> Unit {
    override fun invoke() {
        AdLogger.logEvent(
            configuration.reqId,
            EventType.AD_IMPRESSION,
            AdType.UNIFIED_AOI,
            configuration.placement.id,
            configuration.adUnitId,
            configuration.sdk_name
        )
    }
}
