package com.dorvador.sdk.mediation

import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Suspends until NativeAdCallback resumes the continuation. The price bounds are not used here and
 * are only passed to the callback.
 */
suspend fun loadNativeAdAwait(
    configuration: MediationAdConfiguration,
    adapter: Adapter,
    priceLow: Double,
    priceHigh: Double,
    requestConfiguration: AdRequestConfiguration,
    manager: DorvaDorMediationManager
) = suspendCancellableCoroutine { continuation ->

    AdLogger.logEvent(
        requestId = configuration.reqId,
        eventType = EventType.AD_REQUEST_ADAPTER,
        adType = AdType.NATIVE,
        placement = configuration.placement.id,
        adUnitId = configuration.adUnitId,
        sdk = configuration.sdk_name
    )

    // The adapter request is logged before the adapter starts loading.
    adapter.loadNativeAd(
        configuration, NativeAdCallback(
            continuation,
            priceLow,
            priceHigh,
            configuration,
            requestConfiguration,
            manager
        )
    )

}
