/*
 * On a rewarded ad impression, calls the manager's post-impression caching unless the ad came from
 * AppLovin, then always logs the impression event.
 */
package com.dorvador.sdk.mediation

internal class RewardedAdImpressionListener(
    private val ad: MediationRewardedAd,
    private val manager: DorvaDorMediationManager,
    private val requestConfiguration: AdRequestConfiguration,
    private val configuration: MediationAdConfiguration
) : () -> Unit {

    override fun invoke() {

        if(ad.sdk != SDK.APPLOVIN) {
            // AppLovin ads are cached by RewardedAdAppLovinImpressionListener instead.
            manager.cacheAdAfterAdImpression(requestConfiguration)
        }

        // Logging does not depend on the SDK, so AppLovin impressions are still logged here even
        // though this listener skips their caching.
        AdLogger.logEvent(
            requestId = configuration.reqId,
            eventType = EventType.AD_IMPRESSION,
            adType = AdType.REWARDED,
            placement = configuration.placement.id,
            adUnitId = configuration.adUnitId,
            sdk = configuration.sdk_name
        )

    }

}
