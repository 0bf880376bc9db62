/*
 * Records an adapter request event tagged as a native custom format ad, then starts the adapter's
 * custom format load. The callback it passes holds the continuation, both priorities, both
 * configurations and the manager, and the caller stays suspended until that callback resumes it.
 */
package com.dorvador.sdk.mediation

import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Suspends until NativeCustomFormatAdCallback resumes the continuation. The priorities are not
 * used here and are only passed to the callback.
 */
suspend fun loadNativeCustomFormatAdAwait(
    configuration: MediationAdConfiguration,
    adapter: Adapter,
    sdkPriority: Double,
    adTypePriority: Double,
    requestConfiguration: AdRequestConfiguration,
    manager: DorvaDorMediationManager
) = suspendCancellableCoroutine { continuation ->

    AdLogger.logEvent(
        requestId = configuration.reqId,
        eventType = EventType.AD_REQUEST_ADAPTER,
        adType = AdType.NATIVE_CUSTOM,
        placement = configuration.placement.id,
        adUnitId = configuration.adUnitId,
        sdk = configuration.sdk_name
    )

    // Runs after logging, so the request event comes before any result the callback reports.
    adapter.loadNativeCustomFormatAd(
        configuration, NativeCustomFormatAdCallback(
            continuation,
            sdkPriority,
            adTypePriority,
            configuration,
            requestConfiguration,
            manager
        )
    )

}
