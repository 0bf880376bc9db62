/*
 * Requests post-impression caching for rewarded ads, but only for APPLOVIN ones;
 * RewardedImpressionTracker caches for every other sdk.
 */
package com.dorvador.sdk.mediation

internal val RewardedCacheAfterImpression = { manager: DorvaDorMediationManager, ad: Ad,
                                              configuration: AdRequestConfiguration ->

        if ((ad as MediationRewardedAd).sdk == SDK.APPLOVIN) {
            manager.cacheAdAfterAdImpression(configuration)
        }
    }
