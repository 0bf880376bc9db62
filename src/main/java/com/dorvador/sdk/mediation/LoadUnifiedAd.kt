package com.dorvador.sdk.mediation

import kotlinx.coroutines.suspendCancellableCoroutine

internal suspend fun loadUnifiedAd(
    configuration: MediationAdConfiguration,
    adapter: Adapter,
    ranking: Double,
    basePrice: Double,
    requestConfiguration: AdRequestConfiguration,
    manager: DorvaDorMediationManager
): Any = suspendCancellableCoroutine { cont ->
    AdLogger.logEvent(
        configuration.reqId,
        EventType.AD_REQUEST_ADAPTER,
        AdType.UNIFIED,
        configuration.placement.id,
        configuration.adUnitId,
        configuration.sdk_name
    )

    val callback = UnifiedAdLoadCallback(
        cont,
        ranking,
        basePrice,
        configuration,
        requestConfiguration,
        manager
    )

    // The request event is logged before the adapter is called, so it is recorded even if the
    // adapter calls back at once.
    adapter.loadUnifiedAd(configuration, callback)
}
