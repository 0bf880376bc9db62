/*
 * Logs an ad-click event for a cached interstitial ad when invoked. The placement comes from the
 * request, and the ad unit and SDK come from the cache entry.
 */
package com.dorvador.sdk.mediation

internal class InterstitialClickLogger(
    private val request: AdRequestConfiguration,
    private val entry: CacheEntry,
    private val ad: Ad,
    private val reqId: String
) : () -> Unit {
    override fun invoke() {
        // The cast throws ClassCastException unless ad is a MediationInterstitialAd.
        AdLogger.logEvent(
            requestId = reqId,
            eventType = EventType.AD_CLICKED,
            adType = (ad as MediationInterstitialAd).adType,
            placement = request.placement,
            adUnitId = entry.adUnitId,
            sdk = entry.ad.sdk,
        )
    }
}
