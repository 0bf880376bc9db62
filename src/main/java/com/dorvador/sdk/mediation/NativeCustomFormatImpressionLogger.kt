/*
 * Handles an impression of a custom-format native ad. It bumps the ad unit's view count in
 * cacheMap and asks the manager to cache after the impression with the same configuration. It then
 * logs AD_IMPRESSION with the ad's own type and text extras.
 */
package com.dorvador.sdk.mediation

/**
 * ad must be a MediationNativeCustomFormatAd or the cast in adType throws; sdk comes from
 * entry.ad, not from ad.
 */
internal val NativeCustomFormatImpressionLogger = { manager: DorvaDorMediationManager, cacheMap: AdCacheMap, ad: Ad,
                                                    configuration: AdRequestConfiguration, entry: CacheEntry,
                                                    reqId: String, isFromBackup: Boolean ->
        manager.incrementAdUnitViewCount(cacheMap)
        manager.cacheAdAfterAdImpression(configuration)
        AdLogger.logEvent(
            requestId = reqId,
            eventType = EventType.AD_IMPRESSION,
            adType = (ad as MediationNativeCustomFormatAd).adType,
            placement = configuration.placement,
            adUnitId = entry.adUnitId,
            sdk = entry.ad.sdk,
            extras = mutableMapOf<String, String>().apply {
                // Reads the "Headline" and "Body" assets, each stringified and cut to 100
                // characters. cl records isFromBackup as "1" or "0".
                this += "headline" to ad.getText("Headline").toString().take(100)
                this += "body" to ad.getText("Body").toString().take(100)
                this += "cl" to if (isFromBackup) "1" else "0"
            }
        )
    }
