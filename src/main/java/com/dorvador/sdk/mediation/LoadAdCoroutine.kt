/*
 * Runs one ad load request for a placement and reports the outcome through the given
 * MediationAdListener. It first waits for SDK initialization and any preload job, then follows one
 * of two identical paths: a concurrent one, or one serialized through the manager's shared mutex
 * when loadAdSequential is true. Each path tags the request with a fresh ULID, logs an
 * opportunity, resolves the configuration and placement, and then either serves a cached ad or
 * starts a new load. Failures reach the listener as AdError codes 1, 2, 3 or 6.
 */
package com.dorvador.sdk.mediation

import com.dorvador.sdk.mediation.analytics.ULID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.withLock

internal suspend fun CoroutineScope.LoadAdCoroutine(dorvadorMediationManager: DorvaDorMediationManager, configuration: AdRequestConfiguration,
                                                    mediationAdListener: MediationAdListener) {

            // Maps a caught exception to a listener failure. Only a message exactly equal to
            // "Unsupported ad type" becomes code 3 ("No Fill"); any other message, including null,
            // becomes code 6.
            fun handleException(e: Throwable) {
                if (e.message == "Unsupported ad type") {
                    mediationAdListener.onFailure(AdError(3, "No Fill"))
                } else {
                    mediationAdListener.onFailure(AdError(6, "Internal SDK Error"))
                }
            // Logged after the listener is notified; the stack trace is cut to its first 200
            // characters to bound the size of the extras.
            AdLogger.logEvent("", EventType.EXCEPTION, placement = configuration.placement,
                extras = mapOf("message" to e.message.toString(), "errorLog" to e.stackTraceToString().take(200)))
            }

            // Both waits sit outside the try blocks, so anything they throw goes to the caller
            // instead of handleException.
            dorvadorMediationManager.ensureSdkIsInitialized()
            dorvadorMediationManager.ensurePreloadJobCompleted()
            val mutex = dorvadorMediationManager.mutex
            // Comparing with `!= true` sends a null configuration, null config or null flag down
            // the concurrent path; only an explicit true serializes.
            if(dorvadorMediationManager.adConfiguration?.config?.loadAdSequential != true) {
                try {

                // One ID per call links the AD_OPPORTUNITY, AD_REQUEST and load events of this
                // request.
                val adRequestUUID = ULID.generate()
                AdLogger.logEvent(
                    adRequestUUID,
                    EventType.AD_OPPORTUNITY,
                    placement = configuration.placement
                )

                val dorvadorConfig = dorvadorMediationManager.adConfiguration
                if (dorvadorConfig == null) {
                    // Code 1 pairs with errorLog "1" in the AD_REQUEST event, so listener errors
                    // and logs can be matched.
                    mediationAdListener.onFailure(AdError(1, "Config not found"))
                    AdLogger.logEvent(
                        adRequestUUID,
                        EventType.AD_REQUEST,
                        placement = configuration.placement,
                        extras = mapOf("errorLog" to "1")
                    )
                    return
                }
                val placement = dorvadorMediationManager.findPlacementById(dorvadorConfig, configuration.placement)
                if (placement == null) {
                    // Code 2 pairs with errorLog "2" in the same way.
                    mediationAdListener.onFailure(AdError(2, "Placement not found"))
                    AdLogger.logEvent(
                        adRequestUUID,
                        EventType.AD_REQUEST,
                        placement = configuration.placement,
                        extras = mapOf("errorLog" to "2")
                    )
                    return
                }

                val existsAdsForPlacement = dorvadorMediationManager.doesAdExistsInCache(placement)

                // On a cache hit the listener is served at once and no network request is logged
                // or made.
                if (existsAdsForPlacement) {
                    dorvadorMediationManager.dispatchAdLoadedEventFromAdsCache(
                        adRequestUUID = adRequestUUID,
                        placement = placement,
                        mediationAdListener = mediationAdListener,
                        configuration = configuration,
                        processOnSuccessImmediately = true
                    )

                    //Run this for disable backfill ad request to happen on ad impression and enable on adLoad
                    if(dorvadorConfig.config.enableBackfillAdRequestOnAdImpression != true) {
                        // A null flag counts as disabled, so the cache is refilled here after each
                        // cache hit.
                        dorvadorMediationManager.cacheAd(configuration)
                    }
                    // Returning here skips the AD_REQUEST log below, which only records real
                    // network requests.
                    return
                }

                // No ads available -> start a new ad request
                AdLogger.logEvent(
                    adRequestUUID,
                    EventType.AD_REQUEST,
                    placement = configuration.placement,
                )

                // The listener is handed on, so success or failure of the new load is reported by
                // the manager.
                dorvadorMediationManager.loadAdsForPlacement(
                    configuration = configuration,
                    mediationAdListener = mediationAdListener,
                    placement = placement,
                    adRequestUUID = adRequestUUID
                )

            } catch (e: Throwable) {
                // Catching Throwable also catches CancellationException, so a cancelled load is
                // reported to the listener as code 6.
                handleException(e)
            }
        } else {
            // Enter sequential mutex section
            mutex.withLock {
            // The whole body runs while the mutex is held, so a second sequential caller waits
            // until this call's cache check and loadAdsForPlacement have returned.
            try {
                val adRequestUUID = ULID.generate()
                AdLogger.logEvent(
                    adRequestUUID,
                    EventType.AD_OPPORTUNITY,
                    placement = configuration.placement
                )

                val dorvadorConfig = dorvadorMediationManager.adConfiguration
                if (dorvadorConfig == null) {
                    mediationAdListener.onFailure(AdError(1, "Config not found"))
                    AdLogger.logEvent(
                        adRequestUUID,
                        EventType.AD_REQUEST,
                        placement = configuration.placement,
                        extras = mapOf("errorLog" to "1")
                    )
                    // This return leaves LoadAdCoroutine itself; withLock still releases the mutex
                    // on the way out.
                    return
                }

                val placement = dorvadorMediationManager.findPlacementById(dorvadorConfig, configuration.placement)
                if (placement == null) {
                    mediationAdListener.onFailure(AdError(2, "Placement not found"))
                    AdLogger.logEvent(
                        adRequestUUID,
                        EventType.AD_REQUEST,
                        placement = configuration.placement,
                        extras = mapOf("errorLog" to "2")
                    )
                    return
                }

                val existsAdsForPlacement = dorvadorMediationManager.doesAdExistsInCache(placement)

                // Same logic as the concurrent path, written as if/else because an early return is
                // not needed here.
                if (existsAdsForPlacement) {
                    dorvadorMediationManager.dispatchAdLoadedEventFromAdsCache(
                        adRequestUUID = adRequestUUID,
                        placement = placement,
                        mediationAdListener = mediationAdListener,
                        configuration = configuration,
                        processOnSuccessImmediately = true
                    )

                    if (dorvadorConfig.config.enableBackfillAdRequestOnAdImpression != true) {
                        dorvadorMediationManager.cacheAd(configuration)
                    }
                } else {
                    AdLogger.logEvent(
                        adRequestUUID,
                        EventType.AD_REQUEST,
                        placement = configuration.placement,
                    )
                    dorvadorMediationManager.loadAdsForPlacement(
                        configuration = configuration,
                        mediationAdListener = mediationAdListener,
                        placement = placement,
                        adRequestUUID = adRequestUUID
                    )
                }
            } catch (e: Throwable) {
                // The failure is reported while the lock is still held, before the next queued
                // request can start.
                handleException(e)
            }
            }
    }
}
