package com.dorvador.sdk.mediation

import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Suspends until NativeCustomFormatAdCallback resumes the continuation. The price bounds are not
 * used here and are only passed to the callback.
 */
suspend fun loadNativeCustomFormatAdAwait(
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
        adType = AdType.NATIVE_CUSTOM,
        placement = configuration.placement.id,
        adUnitId = configuration.adUnitId,
        sdk = configuration.sdk_name
    )

    // The adapter request is logged before the adapter starts loading.
    adapter.loadNativeCustomFormatAd(
        configuration, NativeCustomFormatAdCallback(
            continuation,
            priceLow,
            priceHigh,
            configuration,
            requestConfiguration,
            manager
        )
    )

}
