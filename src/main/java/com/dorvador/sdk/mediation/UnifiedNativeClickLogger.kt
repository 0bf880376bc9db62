/*
 * Logs an AD_CLICKED event for a NATIVE ad, with its headline and body, each capped at 100
 * characters, as extras.
 */
package com.dorvador.sdk.mediation

internal val UnifiedNativeClickLogger = { ad: Ad, configuration: AdRequestConfiguration, entry: CacheEntry,
                                    reqId: String ->
        AdLogger.logEvent(
            requestId = reqId,
            eventType = EventType.AD_CLICKED,
            adType = AdType.NATIVE,
            placement = configuration.placement,
            adUnitId = entry.adUnitId,
            sdk = entry.ad.sdk,
            extras = mutableMapOf<String, String>().apply {
                // The cast or !! throws unless ad is a MediationUnifiedAd with non-null nativeAd
                // and headLine.
                this += "headline" to ((ad as MediationUnifiedAd).nativeAd?.headLine!!.take(100))
                // Reads body through the smart cast made above.
                this += "body" to ad.nativeAd?.body!!.take(100)

            }
        )
    }
