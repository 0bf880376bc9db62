package com.dorvador.sdk.mediation

/**
 * A click handler for app-open ads. It only logs an AD_CLICKED event tagged with this adapter
 * request's ids.
 */
internal class AppOpenClickLambda(
    private val adapterCallback: MediationAdConfiguration,
) : () -> Unit {
    override fun invoke() {
        AdLogger.logEvent(
            requestId = adapterCallback.reqId,
            eventType = EventType.AD_CLICKED,
            adType = AdType.APP_OPEN,
            placement = adapterCallback.placement.id,
            adUnitId = adapterCallback.adUnitId,
            sdk = adapterCallback.sdk_name,
        )
    }
}
