package com.dorvador.sdk.mediation

import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Loads one app-open ad through a single adapter. It suspends until AppOpenAdLoadCallback resumes
 * the continuation with the adapter's result, ranked by the two priorities.
 */
internal class AppOpenAdLoader(
    private val sdkPriority: Double,
    private val adTypePriority: Double,
    private val adRequestConfiguration: AdRequestConfiguration,
    private val dorvadorMediationManager: DorvaDorMediationManager,
    private val adapter: Adapter,
    private val configuration: MediationAdConfiguration,
) : suspend () -> AdapterResponseInfo {
    /**
     * The coroutine stays suspended until the callback resumes it. If that never happens, the
     * caller waits until it is cancelled.
     */
    override suspend fun invoke() = suspendCancellableCoroutine { continuation ->
        AdLogger.logEvent(
            requestId = configuration.reqId,
            eventType = EventType.AD_REQUEST_ADAPTER,
            adType = AdType.APP_OPEN,
            placement = configuration.placement.id,
            adUnitId = configuration.adUnitId,
            sdk = configuration.sdk_name,

            )
        // The adapter request is logged before the load starts, so it is recorded even if the
        // adapter fails synchronously.
        adapter.loadAppOpenAd(
            configuration, AppOpenAdLoadCallback(
                continuation, sdkPriority, adTypePriority, configuration, adRequestConfiguration, dorvadorMediationManager
            )
        )
    }
}
