/*
 * Handles a NATIVE ad impression: counts the view, requests post-impression caching, then logs
 * AD_IMPRESSION with headline, body and backup flag extras.
 */
package com.dorvador.sdk.mediation

internal val NativeImpressionLogger = { manager: DorvaDorMediationManager, cacheMap: AdCacheMap, ad: Ad,
                                        configuration: AdRequestConfiguration, entry: CacheEntry,
                                        reqId: String, isFromBackup: Boolean ->
        manager.incrementAdUnitViewCount(cacheMap)
        manager.cacheAdAfterAdImpression(configuration)
        AdLogger.logEvent(
            requestId = reqId,
            eventType = EventType.AD_IMPRESSION,
            adType = AdType.NATIVE,
            placement = configuration.placement,
            adUnitId = entry.adUnitId,
            sdk = entry.ad.sdk,
            extras = mutableMapOf<String, String>().apply {
                // Throws unless ad is a MediationUnifiedAd whose nativeAd and headLine are
                // non-null; each text keeps at most 100 characters.
                this += "headline" to ((ad as MediationUnifiedAd).nativeAd?.headLine!!.take(100))
                this += "body" to ad.nativeAd?.body!!.take(100)
                // cl is "1" for a backup ad, else "0".
                this += "cl" to if (isFromBackup) "1" else "0"

            }
        )
    }
