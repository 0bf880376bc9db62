package com.dorvador.sdk.mediation

/**
 * Logs the click only. Caching is triggered on impression, not here.
 */
internal class RewardedAdClickListener(
    private val configuration: MediationAdConfiguration
) : () -> Unit {

    override fun invoke() {

        AdLogger.logEvent(
            reqId = configuration.reqId,
            event = EventType.AD_CLICKED,
            adType = AdType.REWARDED,
            placementId = configuration.placement.id,
            adUnitId = configuration.adUnitId,
            network = configuration.sdk_name
        )

    }

}
