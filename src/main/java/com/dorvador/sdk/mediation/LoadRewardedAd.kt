/*
 * Suspends the caller while an adapter loads a rewarded ad. The adapter request is logged first,
 * and the adapter's callback is bridged into a coroutine result of type Any.
 */
package com.dorvador.sdk.mediation

import kotlinx.coroutines.suspendCancellableCoroutine

internal suspend fun loadRewardedAd(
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
        AdType.REWARDED,
        configuration.placement.id,
        configuration.adUnitId,
        configuration.sdk_name
    )

    // Only this callback receives cont, so the coroutine stays suspended until the callback
    // resumes it or the caller is cancelled.
    val callback = RewardedAdLoadCallback(
        cont,
        sdkPriority,
        adTypePriority,
        configuration,
        requestConfiguration,
        manager
    )

    adapter.loadRewardedAd(configuration, callback)
}
