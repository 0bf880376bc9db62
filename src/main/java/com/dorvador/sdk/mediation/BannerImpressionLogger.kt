package com.dorvador.sdk.mediation

/**
 * Banner impression: counts the view and triggers caching before logging the event. The cl extra
 * records isFromBackup as "1" or "0".
 */
internal val BannerImpressionLogger = { manager: DorvaDorMediationManager, cacheMap: AdCacheMap,
                                        configuration: AdRequestConfiguration, entry: CacheEntry,
                                        reqId: String, isFromBackup: Boolean ->
        manager.incrementAdUnitViewCount(cacheMap)
        manager.cacheAdAfterAdImpression(configuration)
        AdLogger.logEvent(
            requestId = reqId,
            eventType = EventType.AD_IMPRESSION,
            adType = AdType.BANNER,
            placement = configuration.placement,
            adUnitId = entry.adUnitId,
            sdk = entry.ad.sdk,
            extras = mapOf("cl" to if (isFromBackup) "1" else "0")
        )
    }
