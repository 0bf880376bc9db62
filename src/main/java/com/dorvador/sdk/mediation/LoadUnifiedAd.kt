/*
 * Suspends the caller while an adapter loads a unified ad. The adapter request is logged first,
 * and the adapter's callback is bridged into a coroutine result of type Any.
 */
package com.dorvador.sdk.mediation

import kotlinx.coroutines.suspendCancellableCoroutine

internal suspend fun loadUnifiedAd(
    configuration: MediationAdConfiguration,
    adapter: Adapter,
    sdkPriority: Double,
    adTypePriority: Double,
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

    // Only this callback is handed cont, so the coroutine resumes when the callback resumes it or
    // when the caller is cancelled.
    val callback = UnifiedAdLoadCallback(
        cont,
        sdkPriority,
        adTypePriority,
        configuration,
        requestConfiguration,
        manager
    )

    adapter.loadUnifiedAd(configuration, callback)
}
