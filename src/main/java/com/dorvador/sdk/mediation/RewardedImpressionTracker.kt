package com.dorvador.sdk.mediation

/**
 * Counts the view and logs an impression, with cl set to "1" or "0" from isFromBackup. ad must be a
 * MediationRewardedAd or the cast throws. APPLOVIN ads are cached by RewardedCacheAfterImpression
 * instead.
 */
internal val RewardedImpressionTracker = { manager: DorvaDorMediationManager, ad: Ad, cacheMap: AdCacheMap,
                                           configuration: AdRequestConfiguration, entry: CacheEntry,
                                           reqId: String, isFromBackup: Boolean ->
        manager.incrementAdUnitViewCount(cacheMap)
        if ((ad as MediationRewardedAd).sdk != SDK.APPLOVIN) manager.cacheAdAfterAdImpression(configuration)
        AdLogger.logEvent(
            requestId = reqId,
            eventType = EventType.AD_IMPRESSION,
            adType = ad.adType,
            placement = configuration.placement,
            adUnitId = entry.adUnitId,
            sdk = entry.ad.sdk,
            extras = mapOf("cl" to if (isFromBackup) "1" else "0")
        )
    }
