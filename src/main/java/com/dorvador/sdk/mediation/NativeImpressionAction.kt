/*
 * On a native ad impression, counts the view in the cache map and asks for a refill for this
 * request. It then logs an impression with the headline, the body and a backup flag.
 */
package com.dorvador.sdk.mediation

internal class NativeImpressionAction(
    private val manager: DorvaDorMediationManager,
    private val cacheMap: AdCacheMap,
    private val request: AdRequestConfiguration,
    private val entry: CacheEntry,
    private val ad: Ad,
    private val reqId: String,
    private val isFromBackup: Boolean
) : () -> Unit {
    override fun invoke() {
        manager.incrementAdUnitViewCount(cacheMap)
        manager.cacheAdAfterAdImpression(request)
        // This runs after the count and the refill, so a failed cast or a null headline or body
        // throws only after both have taken effect. Texts are cut to 100 characters, and cl is "1"
        // only when isFromBackup is true.
        AdLogger.logEvent(
            requestId = reqId,
            eventType = EventType.AD_IMPRESSION,
            adType = (ad as MediationNativeAd).adType,
            placement = request.placement,
            adUnitId = entry.adUnitId,
            sdk = entry.ad.sdk,
            extras = mapOf<String, String>(
                "headline" to ad.headLine!!.take(100),
                "body" to ad.body!!.take(100),
                "cl" to if (isFromBackup) "1" else "0"
            )
        )
    }
}
