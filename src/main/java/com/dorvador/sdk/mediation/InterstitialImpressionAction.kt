package com.dorvador.sdk.mediation

/**
 * ad must be a MediationInterstitialAd, or the cast in invoke throws.
 */
internal class InterstitialImpressionAction(
    private val manager: DorvaDorMediationManager,
    private val cacheMap: AdCacheMap,
    private val request: AdRequestConfiguration,
    private val entry: CacheEntry,
    private val ad: Ad,
    private val reqId: String,
    private val isFromBackup: Boolean
) : () -> Unit {
    /**
     * First counts the view, then asks for a cache refill, then logs. "cl" is 1 or 0, taken from
     * isFromBackup as fixed at construction.
     */
    override fun invoke() {
        manager.incrementAdUnitViewCount(cacheMap)
        manager.cacheAdAfterAdImpression(request)
        AdLogger.logEvent(
            requestId = reqId,
            eventType = EventType.AD_IMPRESSION,
            adType = (ad as MediationInterstitialAd).adType,
            placement = request.placement,
            adUnitId = entry.adUnitId,
            sdk = entry.ad.sdk,
            extras = mapOf("cl" to if (isFromBackup) "1" else "0")
        )
    }
}
