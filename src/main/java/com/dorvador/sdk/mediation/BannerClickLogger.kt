/*
 * Logs an ad-click event for a cached banner ad each time it is invoked as a no-argument function.
 */
package com.dorvador.sdk.mediation

internal class BannerClickLogger(
    private val request: AdRequestConfiguration,
    private val entry: CacheEntry,
    private val ad: Ad,
    private val reqId: String
) : () -> Unit {
    override fun invoke() {
        // The cast throws ClassCastException unless ad is a MediationBannerAd.
        AdLogger.logEvent(
            requestId = reqId,
            eventType = EventType.AD_CLICKED,
            adType = (ad as MediationBannerAd).adType,
            placement = request.placement,
            adUnitId = entry.adUnitId,
            sdk = entry.ad.sdk
        )
    }
}
