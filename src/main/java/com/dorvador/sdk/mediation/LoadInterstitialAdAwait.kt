package com.dorvador.sdk.mediation

import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Suspends until InterstitialAdCallback resumes the continuation. The price bounds are not used
 * here and are only passed to the callback.
 */
suspend fun loadInterstitialAdAwait(
    configuration: MediationAdConfiguration,
    adapter: Adapter,
    priceLow: Double,
    priceHigh: Double,
    requestConfiguration: AdRequestConfiguration,
    manager: DorvaDorMediationManager
) = suspendCancellableCoroutine { continuation ->

    AdLogger.logEvent(
        reqId = configuration.reqId,
        event = EventType.AD_REQUEST_ADAPTER,
        adType = AdType.INTERSTITIAL,
        placementId = configuration.placement.id,
        adUnitId = configuration.adUnitId,
        network = configuration.sdk_name
    )

    // The adapter request is logged before the adapter starts loading.
    adapter.loadInterstitialAd(
        configuration, InterstitialAdCallback(
            continuation,
            priceLow,
            priceHigh,
            configuration,
            requestConfiguration,
            manager
        )
    )

}
