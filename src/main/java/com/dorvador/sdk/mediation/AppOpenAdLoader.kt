package com.dorvador.sdk.mediation

import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Loads one app-open ad through a single adapter. It suspends until AppOpenAdLoadCallback resumes
 * the continuation with the adapter's result for this floor/ceil range.
 */
internal class AppOpenAdLoader(
    private val groupFloor: Double,
    private val groupCeil: Double,
    private val adRequestConfiguration: AdRequestConfiguration,
    private val dorvadorMediationManager: DorvaDorMediationManager,
    private val adapter: Adapter,
    private val adapterCallback: MediationAdConfiguration,
) : suspend () -> AdapterResponseInfo {
    /**
     * The coroutine stays suspended until the callback resumes it. If that never happens, the
     * caller waits until it is cancelled.
     */
    override suspend fun invoke() = suspendCancellableCoroutine { continuation ->
        AdLogger.logEvent(
            requestId = adapterCallback.reqId,
            eventType = EventType.AD_REQUEST_ADAPTER,
            adType = AdType.APP_OPEN,
            placement = adapterCallback.placement.id,
            adUnitId = adapterCallback.adUnitId,
            sdk = adapterCallback.sdk_name,

            )
        // The adapter request is logged before the load starts, so it is recorded even if the
        // adapter fails synchronously.
        adapter.loadAppOpenAd(
            adapterCallback, AppOpenAdLoadCallback(
                continuation, groupFloor, groupCeil, adapterCallback, adRequestConfiguration, dorvadorMediationManager
            )
        )
    }
}
