package com.dorvador.sdk.mediation

/**
 * An impression handler for app-open ads. It only logs AD_IMPRESSION here; it does not touch view
 * counts or the cache.
 */
internal class AppOpenImpressionLambda(
    private val adapterCallback: MediationAdConfiguration,
) : () -> Unit {
    override fun invoke() {
        AdLogger.logEvent(
            requestId = adapterCallback.reqId,
            eventType = EventType.AD_IMPRESSION,
            adType = AdType.APP_OPEN,
            placement = adapterCallback.placement.id,
            adUnitId = adapterCallback.adUnitId,
            sdk = adapterCallback.sdk_name,
        )
    }
}
