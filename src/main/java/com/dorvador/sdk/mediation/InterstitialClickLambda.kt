package com.dorvador.sdk.mediation

/**
 * A click handler for interstitial ads. It logs AD_CLICKED with the request, placement, unit and
 * SDK from the adapter configuration.
 */
internal class InterstitialClickLambda(
    private val adapterCallback: MediationAdConfiguration
) : () -> Unit {
    override fun invoke() {
        AdLogger.logEvent(
            requestId = adapterCallback.reqId,
            eventType = EventType.AD_CLICKED,
            adType = AdType.INTERSTITIAL,
            placement = adapterCallback.placement.id,
            adUnitId = adapterCallback.adUnitId,
            sdk = adapterCallback.sdk_name
        )
    }
}
