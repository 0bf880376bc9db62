/*
 * Logs an AD_CLICKED event for a unified AOI ad each time it is invoked. The event carries the
 * request, placement, ad unit and SDK ids from the stored configuration.
 */
package com.dorvador.sdk.mediation

internal class UnifiedAoiClickLogger(
    private val configuration: MediationAdConfiguration
) : () -> Unit {
    override fun invoke() {
        AdLogger.logEvent(
            configuration.reqId,
            EventType.AD_CLICKED,
            AdType.UNIFIED_AOI,
            configuration.placement.id,
            configuration.adUnitId,
            configuration.sdk_name
        )
    }
}
