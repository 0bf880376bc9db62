package com.dorvador.sdk.mediation

/**
 * Logs a custom-format click. Unlike native clicks, it sends no headline or body extras.
 */
internal class NativeCustomFormatAdClickListener(
    private val configuration: MediationAdConfiguration
) : () -> Unit {

    override fun invoke() {

        AdLogger.logEvent(
            reqId = configuration.reqId,
            event = EventType.AD_CLICKED,
            adType = AdType.NATIVE_CUSTOM,
            placementId = configuration.placement.id,
            adUnitId = configuration.adUnitId,
            network = configuration.sdk_name
        )

    }

}
