/*
 * Logs an ad-click event for a cached native ad when invoked, adding its headline and body as
 * extras.
 */
package com.dorvador.sdk.mediation

internal class NativeClickLogger(
    private val request: AdRequestConfiguration,
    private val entry: CacheEntry,
    private val ad: Ad,
    private val reqId: String
) : () -> Unit {
    override fun invoke() {
        // Headline and body must both be non-null or !! throws. Each is cut to its first 100
        // characters.
        AdLogger.logEvent(
            requestId = reqId,
            eventType = EventType.AD_CLICKED,
            adType = (ad as MediationNativeAd).adType,
            placement = request.placement,
            adUnitId = entry.adUnitId,
            sdk = entry.ad.sdk,
            extras = mapOf<String, String>(
                "headline" to ad.headLine!!.take(100),
                "body" to ad.body!!.take(100)
            )
        )
    }
}
