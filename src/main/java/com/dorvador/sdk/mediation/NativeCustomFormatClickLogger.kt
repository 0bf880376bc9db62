/*
 * Logs a click for a custom-format native ad, typed by the ad itself, with "Headline" and "Body"
 * asset text as extras.
 */
package com.dorvador.sdk.mediation

/**
 * The cast to MediationNativeCustomFormatAd throws unless ad is one, and it lets the extras call
 * getText.
 */
internal val NativeCustomFormatClickLogger = { ad: Ad, configuration: AdRequestConfiguration, entry: CacheEntry,
                                               reqId: String ->
        AdLogger.logEvent(
            requestId = reqId,
            eventType = EventType.AD_CLICKED,
            adType = (ad as MediationNativeCustomFormatAd).adType,
            placement = configuration.placement,
            adUnitId = entry.adUnitId,
            sdk = entry.ad.sdk,
            extras = mutableMapOf<String, String>().apply {
                this += "headline" to ad.getText("Headline").toString().take(100)
                // Each asset is stringified, then capped at 100 characters, so a 40-character body
                // stays whole.
                this += "body" to ad.getText("Body").toString().take(100)
            }
        )
    }
