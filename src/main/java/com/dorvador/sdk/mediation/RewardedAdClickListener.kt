/*
 * Logs a click on a rewarded ad, using the request id, placement, ad unit and SDK name from the
 * mediation configuration. Nothing else happens on click.
 */
package com.dorvador.sdk.mediation

internal class RewardedAdClickListener(
    private val configuration: MediationAdConfiguration
) : () -> Unit {

    override fun invoke() {

        AdLogger.logEvent(
            requestId = configuration.reqId,
            eventType = EventType.AD_CLICKED,
            adType = AdType.REWARDED,
            placement = configuration.placement.id,
            adUnitId = configuration.adUnitId,
            sdk = configuration.sdk_name
        )

    }

}
