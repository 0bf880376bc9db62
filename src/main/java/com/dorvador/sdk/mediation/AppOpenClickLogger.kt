/*
 * Logs an AD_CLICKED event for an app-open ad under the given request id and placement.
 */
package com.dorvador.sdk.mediation

/**
 * The cast throws ClassCastException unless ad is a MediationAppOpenAd, and it supplies the logged
 * adType.
 */
internal val AppOpenClickLogger = { ad: Ad, configuration: AdRequestConfiguration, entry: CacheEntry,
                                    reqId: String ->
        AdLogger.logEvent(
            requestId = reqId,
            eventType = EventType.AD_CLICKED,
            adType = (ad as MediationAppOpenAd).adType,
            placement = configuration.placement,
            adUnitId = entry.adUnitId,
            sdk = ad.sdk
        )
    }
