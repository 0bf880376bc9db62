/*
 * Logs an AD_CLICKED event for a BANNER ad, taking the ad unit id and sdk from the cache entry,
 * with no extras.
 */
package com.dorvador.sdk.mediation

internal val UnifiedBannerClickLogger = { configuration: AdRequestConfiguration, entry: CacheEntry, reqId: String ->
        AdLogger.logEvent(
            requestId = reqId,
            eventType = EventType.AD_CLICKED,
            adType = AdType.BANNER,
            placement = configuration.placement,
            adUnitId = entry.adUnitId,
            sdk = entry.ad.sdk
        )
    }
