/*
 * Logs a NATIVE_CUSTOM click with the ad's headline and body as extras.
 */
package com.dorvador.sdk.mediation

internal val NativeCustomClickLogger = { ad: Ad, configuration: AdRequestConfiguration, entry: CacheEntry,
                                         reqId: String ->
        AdLogger.logEvent(
            requestId = reqId,
            eventType = EventType.AD_CLICKED,
            adType = AdType.NATIVE_CUSTOM,
            placement = configuration.placement,
            adUnitId = entry.adUnitId,
            sdk = entry.ad.sdk,
            extras = mutableMapOf<String, String>().apply {
                // The cast or !! throws unless ad is a MediationUnifiedAd with non-null nativeAd
                // and headLine; take(100) keeps the first 100 of a 250-character headline.
                this += "headline" to ((ad as MediationUnifiedAd).nativeAd?.headLine!!.take(100))
                // Reads nativeAd through the smart cast made on the line above.
                this += "body" to ad.nativeAd?.body!!.take(100)
            }
        )
    }
