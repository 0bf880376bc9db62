/*
 * Logs an AD_CLICKED event tagged UNIFIED each time it is invoked. The event is built from the
 * request, placement, ad unit and SDK fields of its configuration.
 */
package com.dorvador.sdk.mediation

internal class UnifiedClickLogger(
    private val configuration: MediationAdConfiguration
) : () -> Unit {
    override fun invoke() {
        AdLogger.logEvent(
            configuration.reqId,
            EventType.AD_CLICKED,
            AdType.UNIFIED,
            configuration.placement.id,
            configuration.adUnitId,
            configuration.sdk_name
        )
    }
}
