/*
 * Handles an impression of a NATIVE_CUSTOM unified native ad. It counts the view in cacheMap, asks
 * the manager to cache after the impression, then logs AD_IMPRESSION with headline, body and
 * backup flag.
 */
package com.dorvador.sdk.mediation

internal val NativeCustomImpressionLogger = { manager: DorvaDorMediationManager, cacheMap: AdCacheMap, ad: Ad,
                                              configuration: AdRequestConfiguration, entry: CacheEntry,
                                              reqId: String, isFromBackup: Boolean ->
        manager.incrementAdUnitViewCount(cacheMap)
        manager.cacheAdAfterAdImpression(configuration)
        AdLogger.logEvent(
            requestId = reqId,
            eventType = EventType.AD_IMPRESSION,
            adType = AdType.NATIVE_CUSTOM,
            placement = configuration.placement,
            adUnitId = entry.adUnitId,
            sdk = entry.ad.sdk,
            extras = mutableMapOf<String, String>().apply {
                // Requires non-null nativeAd text, and each field is cut to 100 characters. cl is
                // "1" when isFromBackup, else "0".
                this += "headline" to ((ad as MediationUnifiedAd).nativeAd?.headLine!!.take(100))
                // Uses ad smart-cast to MediationUnifiedAd by the headline line; the view count
                // and cache request run before this, so they stand even if !! throws here.
                this += "body" to ad.nativeAd?.body!!.take(100)
                this += "cl" to if (isFromBackup) "1" else "0"
            }
        )
    }
