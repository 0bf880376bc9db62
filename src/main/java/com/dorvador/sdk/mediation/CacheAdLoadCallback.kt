/*
 * Bridges an adapter's load callback to a suspended load, so the first outcome resumes the caller
 * with either AdFailure or an AdSuccess that wraps a timestamped CacheEntry. A failure is always
 * logged as AD_RESPONSE with its error text. A success is logged only if it resumed the caller.
 * After a success, the callback returns an AdListenerReceiver whose click and impression hooks log
 * under the same configuration, but only when the manager holds an events listener for this
 * request.
 */
package com.dorvador.sdk.mediation

import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

internal class CacheAdLoadCallback(
    private val continuation: CancellableContinuation<AdLoadResult>,
    private val sdkPriority: Double,
    private val adTypePriority: Double,
    private val configuration: MediationAdConfiguration,
    private val adRequest: AdRequestConfiguration,
    private val adType: AdType,
    private val dorvaDorMediationManager: DorvaDorMediationManager
) : MediationAdLoadCallback<Ad, MediationCallback> {


    override fun onFailure(adError: AdError?) {
        // A null error resumes the caller as No Fill. The event is logged either way; a null error
        // is logged as "null".
        // Resuming an already completed continuation throws IllegalStateException, so this
        // check comes first.
        if (!continuation.isCompleted) {
            continuation.resume(AdFailure(adError ?: AdError(3, "No Fill")))
        }
        // This runs even when the continuation had already completed, unlike in onSuccess, where
        // an early return skips the log.
        AdLogger.logEvent(
            requestId = configuration.reqId,
            eventType = EventType.AD_RESPONSE,
            adType = adType,
            placement = configuration.placement.id,
            adUnitId = configuration.adUnitId,
            sdk = configuration.sdk_name,
            extras = mapOf("errorLog" to adError.toString())
        )
    }


    override fun onSuccess(ad: Ad): MediationCallback? {
        // The continuation is already completed after an earlier failure or a cancellation; in
        // that case the ad is neither cached nor logged, and no callbacks are returned.
        if (continuation.isCompleted) return null

        // The entry takes the ad unit from configuration and the placement from adRequest, and
        // stamps the current wall-clock time in milliseconds. The log below instead uses
        // configuration.placement.id.
        continuation.resume(
            AdSuccess(
                CacheEntry(
                    sdkPriority,
                    adTypePriority,
                    ad,
                    System.currentTimeMillis(),
                    configuration.adUnitId,
                    adRequest.placement,
                    configuration.isHeadersBinding
                )
            )
        )
        AdLogger.logEvent(
            requestId = configuration.reqId,
            eventType = EventType.AD_RESPONSE,
            adType = adType,
            placement = configuration.placement.id,
            adUnitId = configuration.adUnitId,
            sdk = configuration.sdk_name
        )

        // With no listener registered for adRequest, the ad has still been handed to the caller
        // and logged, but the adapter gets no event callbacks.
        val adsEventsListener = dorvaDorMediationManager.listenersMap[adRequest]?.adsEventsListener
            ?: return null

        // On impression, the cache for this request is refilled before the event is logged. Paid
        // revenue goes to a no-op.
        return AdListenerReceiver(
            adsEventsListener = adsEventsListener,
            onAdClicked = {
                AdLogger.logEvent(
                    requestId = configuration.reqId,
                    eventType = EventType.AD_CLICKED,
                    adType = adType,
                    placement = configuration.placement.id,
                    adUnitId = configuration.adUnitId,
                    sdk = configuration.sdk_name
                )

            },
            onAdImpression = {
                dorvaDorMediationManager.cacheAdAfterAdImpression(adRequest)
                AdLogger.logEvent(
                    requestId = configuration.reqId,
                    eventType = EventType.AD_IMPRESSION,
                    adType = adType,
                    placement = configuration.placement.id,
                    adUnitId = configuration.adUnitId,
                    sdk = configuration.sdk_name
                )
            },
            onAdRevenuePaid = NoOpAdLoadHandler)
    }

}
