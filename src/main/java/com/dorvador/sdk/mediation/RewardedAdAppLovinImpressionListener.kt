/*
 * Calls the manager's post-impression caching only for ads whose SDK is AppLovin. For any other
 * SDK, invoke does nothing and logs nothing.
 */
package com.dorvador.sdk.mediation

internal class RewardedAdAppLovinImpressionListener(
    private val ad: MediationRewardedAd,
    private val manager: DorvaDorMediationManager,
    private val requestConfiguration: AdRequestConfiguration
) : () -> Unit {

    override fun invoke() {

        if(ad.sdk == SDK.APPLOVIN) {
            // Only AppLovin ads are cached here.
            manager.cacheAdAfterAdImpression(requestConfiguration)
        }

    }

}
