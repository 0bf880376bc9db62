/*
 * Suspends the caller while an adapter loads a unified AOI ad and logs the request first. Unlike
 * the rewarded and unified loaders, the result type is Any?, so the caller can be resumed with
 * null.
 */
package com.dorvador.sdk.mediation

import kotlinx.coroutines.suspendCancellableCoroutine

internal suspend fun loadUnifiedAoiAd(
    configuration: MediationAdConfiguration,
    adapter: Adapter,
    sdkPriority: Double,
    adTypePriority: Double,
    requestConfiguration: AdRequestConfiguration,
    manager: DorvaDorMediationManager
): Any? = suspendCancellableCoroutine { cont ->
    AdLogger.logEvent(
        configuration.reqId,
        EventType.AD_REQUEST_ADAPTER,
        AdType.UNIFIED_AOI,
        configuration.placement.id,
        configuration.adUnitId,
        configuration.sdk_name
    )

    // Only this callback receives cont, so it alone decides when and with what the suspended call
    // resumes.
    val callback = UnifiedAoiAdLoadCallback(
        cont,
        sdkPriority,
        adTypePriority,
        configuration,
        requestConfiguration,
        manager
    )

    adapter.loadUnifiedAoiAd(configuration, callback)
}
