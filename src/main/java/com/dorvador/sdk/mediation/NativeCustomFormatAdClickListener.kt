/*
 * Logs a click on a native custom format ad. Unlike the native click listener, it keeps no ad
 * reference and adds no extras.
 */
package com.dorvador.sdk.mediation

internal class NativeCustomFormatAdClickListener(
    private val configuration: MediationAdConfiguration
) : () -> Unit {

    override fun invoke() {

        AdLogger.logEvent(
            requestId = configuration.reqId,
            eventType = EventType.AD_CLICKED,
            adType = AdType.NATIVE_CUSTOM,
            placement = configuration.placement.id,
            adUnitId = configuration.adUnitId,
            sdk = configuration.sdk_name
        )

    }

}
