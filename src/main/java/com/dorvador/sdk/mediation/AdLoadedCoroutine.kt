/*
 * Resolves one ad request from the mediation cache and hands the result to the caller's
 * MediationAdListener. On a cache hit it picks the branch matching the ad's runtime type, attaches
 * a format-specific receiver that wraps the app's registered event listener with click and
 * impression handlers, then calls the matching onXLoaded method. On a miss it either logs and
 * falls back to a live DorvaDorMediationManager.loadAd or reports No Fill, depending on whether a
 * yield-group price range was requested. The manager is shared state: it supplies the cache, the
 * listenersMap keyed by AdRequestConfiguration, and the impression bookkeeping.
 */
package com.dorvador.sdk.mediation

/**
 * Holds everything one resolution needs; isFromBackup plays no part in the lookup and only travels
 * into the impression handlers, where the app-open branch turns it into the cl extra ("1" or "0").
 * Implementing suspend () -> Unit lets an instance be passed and invoked wherever a suspending
 * no-argument function is expected.
 */
internal class AdLoadedCoroutine(
    private val dorvadorMediationManager: DorvaDorMediationManager,
    private val adRequestId: String,
    private val placement: Placement,
    private val adLoadCallback: MediationAdListener,
    private val adRequestConfiguration: AdRequestConfiguration,
    private val isFromBackup: Boolean,
) : suspend () -> Unit {
    override suspend fun invoke() {
        // Looks up a cached ad for this placement, narrowed by the yield-group price range; that
        // same range also decides how a miss is handled at the end of this method.
        val cachedAdData = dorvadorMediationManager.getAdOrNullFromCache(
            placement,
            adRequestConfiguration.yieldGroupBidPriceRange
        )
        val adResponse = cachedAdData?.ad
        // Both must be non-null to count as a hit; a cache entry whose ad is null falls through to
        // the same miss path as having no entry at all.
        if (cachedAdData != null && adResponse != null) {
            // Cache key for the served ad unit, built from the cached unit id, the placement id
            // and the adapter SDK name; the impression handlers receive it, and the app-open
            // branch passes it to incrementAdUnitViewCount.
            val adUnit = AdCacheMap(cachedAdData.adUnitId, placement.id, cachedAdData.ad.sdk.name)
            // The first matching type wins; each branch looks up the listener kind for its format
            // in listenersMap under the same AdRequestConfiguration.
            if (adResponse is MediationInterstitialAd) {
                // The receiver is attached only when a listener is registered for this
                // configuration; otherwise mediationCallback is left as it was, yet the load
                // callback below still fires.
                dorvadorMediationManager.listenersMap[adRequestConfiguration]?.interstitialAdEventsListener?.let {
                    adResponse.mediationCallback = (
                        InterstitialAdListenerReceiver(
                            it,
                            InterstitialClickLogger(
                                adRequestConfiguration,
                                cachedAdData,
                                adResponse,
                                adRequestId
                            ),

                            InterstitialImpressionAction(
                                dorvadorMediationManager,
                                adUnit,
                                adRequestConfiguration,
                                cachedAdData,
                                adResponse,
                                adRequestId,
                                isFromBackup
                            )
                        )
                    )
                }
                // Called after the callback is set, so the app receives an ad already wired to its
                // click and impression handlers.
                adLoadCallback.onInterstitialAdLoaded(adResponse)
            } else if (adResponse is MediationBannerAd) {
                // Banner and native formats share adsEventsListener and AdListenerReceiver; the
                // trailing no-op lambda ignores its three arguments.
                dorvadorMediationManager.listenersMap[adRequestConfiguration]?.adsEventsListener?.let {
                    adResponse.mediationCallback = (
                        AdListenerReceiver(
                            it,
                            BannerClickLogger(
                                adRequestConfiguration,
                                cachedAdData,
                                adResponse,
                                adRequestId
                            ),

                            BannerImpressionAction(
                                dorvadorMediationManager,
                                adUnit,
                                adRequestConfiguration,
                                cachedAdData,
                                adResponse,
                                adRequestId,
                                isFromBackup
                            ),

                            { _, _, _ -> }
                        )
                    )
                }
                adLoadCallback.onBannerAdLoaded(adResponse)
            } else if (adResponse is MediationNativeAd) {
                dorvadorMediationManager.listenersMap[adRequestConfiguration]?.adsEventsListener?.let {
                    adResponse.mediationCallback = (
                        AdListenerReceiver(
                            it,
                            NativeClickLogger(
                                adRequestConfiguration,
                                cachedAdData,
                                adResponse,
                                adRequestId
                            ),
                            NativeImpressionAction(
                                dorvadorMediationManager,
                                adUnit,
                                adRequestConfiguration,
                                cachedAdData,
                                adResponse,
                                adRequestId,
                                isFromBackup
                            ),

                            { _, _, _ -> }
                        )
                    )
                }
                adLoadCallback.onNativeAdLoaded(adResponse)
            } else if (adResponse is MediationRewardedAd) {
                // Rewarded impression handling is passed as two lambdas, so a fresh
                // RewardedImpressionTracker and RewardedCacheAfterImpression are built each time
                // the receiver invokes them rather than once here.
                dorvadorMediationManager.listenersMap[adRequestConfiguration]?.rewardedAdEventsListener?.let {
                    adResponse.mediationCallback = (
                        RewardedAdListenerReceiver(
                            it,
                            RewardedClickLogger(
                                adRequestConfiguration,
                                cachedAdData,
                                adResponse,
                                adRequestId
                            ),
                            { RewardedImpressionTracker(
                                dorvadorMediationManager,
                                adResponse,
                                adUnit,
                                adRequestConfiguration,
                                cachedAdData,
                                adRequestId,
                                isFromBackup
                            ) },
                            { RewardedCacheAfterImpression(
                                dorvadorMediationManager,
                                adResponse,
                                adRequestConfiguration
                            ) }

                        )
                    )
                }
                adLoadCallback.onRewardedAdLoaded(adResponse)
            } else if (adResponse is MediationUnifiedAd) {
                // A unified ad is resolved in a fixed preference: banner first, then native, then
                // custom format; only the first non-null one is delivered, and if all three are
                // null this branch returns without invoking adLoadCallback.
                val bannerAd = adResponse.bannerAd
                if (bannerAd != null) {
                    // Unified click and impression handlers are lambdas that create new logger
                    // objects on each call, paired with a format validator object in place of the
                    // no-op lambda used above.
                    dorvadorMediationManager.listenersMap[adRequestConfiguration]?.adsEventsListener?.let {
                        adResponse.mediationCallback = (
                            AdListenerReceiver(
                                it,
                                { UnifiedBannerClickLogger(
                                    adRequestConfiguration,
                                    cachedAdData,
                                    adRequestId
                                ) },
                                { BannerImpressionLogger(
                                    dorvadorMediationManager,
                                    adUnit,
                                    adRequestConfiguration,
                                    cachedAdData,
                                    adRequestId,
                                    isFromBackup
                                ) },
                                BannerAdUnitValidator
                            )
                        )
                    }
                    // The unwrapped banner is delivered, not the unified wrapper, while the
                    // callback stays on the wrapper adResponse.
                    adLoadCallback.onBannerAdLoaded(bannerAd)
                } else {
                    val nativeAd = adResponse.nativeAd
                    if (nativeAd != null) {
                        dorvadorMediationManager.listenersMap[adRequestConfiguration]?.adsEventsListener?.let {
                            adResponse.mediationCallback = (
                                AdListenerReceiver(

                                    it,
                                    { UnifiedNativeClickLogger(
                                        adResponse,
                                        adRequestConfiguration,
                                        cachedAdData,
                                        adRequestId
                                    ) },

                                    { NativeImpressionLogger(
                                        dorvadorMediationManager,
                                        adUnit,
                                        adResponse,
                                        adRequestConfiguration,
                                        cachedAdData,
                                        adRequestId,
                                        isFromBackup
                                    ) },
                                    NativeAdUnitValidator
                                )
                            )
                        }
                        adLoadCallback.onNativeAdLoaded(nativeAd)
                    } else {
                        val customNativeAd = adResponse.nativeCustomFormatAd
                        // The unified custom-format path uses NativeCustomClickLogger and
                        // NativeCustomImpressionLogger, while the standalone custom-format branch
                        // below uses the NativeCustomFormat loggers; both share
                        // NativeCustomAdUnitValidator.
                        if (customNativeAd != null) {
                            dorvadorMediationManager.listenersMap[adRequestConfiguration]?.adsEventsListener?.let {
                                adResponse.mediationCallback = (
                                    AdListenerReceiver(
                                        it,
                                        { NativeCustomClickLogger(
                                            adResponse,
                                            adRequestConfiguration,
                                            cachedAdData,
                                            adRequestId
                                        ) },
                                        { NativeCustomImpressionLogger(
                                            dorvadorMediationManager,
                                            adUnit,
                                            adResponse,
                                            adRequestConfiguration,
                                            cachedAdData,
                                            adRequestId,
                                            isFromBackup
                                        ) },
                                        NativeCustomAdUnitValidator
                                    )
                                )
                            }
                            adLoadCallback.onNativeCustomFormatAdLoaded(customNativeAd)
                        }
                    }
                }
            } else if (adResponse is MediationNativeCustomFormatAd) {
                dorvadorMediationManager.listenersMap[adRequestConfiguration]?.adsEventsListener?.let {
                    adResponse.mediationCallback = (
                        AdListenerReceiver(
                            it,
                            { NativeCustomFormatClickLogger(
                                adResponse,
                                adRequestConfiguration,
                                cachedAdData,
                                adRequestId
                            ) },
                            { NativeCustomFormatImpressionLogger(
                                dorvadorMediationManager,
                                adUnit,
                                adResponse,
                                adRequestConfiguration,
                                cachedAdData,
                                adRequestId,
                                isFromBackup
                            ) },
                            NativeCustomAdUnitValidator
                        )
                    )
                }
                adLoadCallback.onNativeCustomFormatAdLoaded(adResponse)
            } else if (adResponse is MediationAppOpenAd) {
                dorvadorMediationManager.listenersMap[adRequestConfiguration]?.appOpenAdEventsListener?.let {
                    adResponse.mediationCallback = (
                        AppOpenAdListenerReceiver(
                            it,
                            { AppOpenClickLogger(
                                adResponse,
                                adRequestConfiguration,
                                cachedAdData,
                                adRequestId
                            ) },
                            {
                                // On each app-open impression: count a view for this ad unit, ask
                                // the manager to refill the cache for the configuration, then log
                                // AD_IMPRESSION.
                                dorvadorMediationManager.incrementAdUnitViewCount(adUnit)
                                dorvadorMediationManager.cacheAdAfterAdImpression(
                                    adRequestConfiguration
                                )
                                // The cl extra records the backup flag as "1" for a backup-sourced
                                // load and "0" otherwise; adType and sdk come from the ad,
                                // adUnitId from the cache entry.
                                AdLogger.logEvent(
                                    requestId = adRequestId,
                                    eventType = EventType.AD_IMPRESSION,
                                    adType = adResponse.adType,
                                    placement = adRequestConfiguration.placement,
                                    adUnitId = cachedAdData.adUnitId,
                                    sdk = adResponse.sdk,
                                    extras = mapOf("cl" to if (isFromBackup) "1" else "0")
                                )
                            }
                        )
                    )
                }
                adLoadCallback.onAppOpenAdLoaded(adResponse)

            } else {
                // Any other ad subtype throws IllegalStateException out of invoke, so whoever runs
                // this function sees an exception and adLoadCallback gets neither a load nor a
                // failure call.
                error("No ad instance found")
            }
        } else {
            // Without a price range, a miss is not final: it is logged and a live load is started
            // for the same configuration and listener.
            if (adRequestConfiguration.yieldGroupBidPriceRange == null) {
                // Logged as AD_CACHED with no adType or sdk because nothing was found; adUnitId
                // here carries the placement id.
                AdLogger.logEvent(
                    requestId = adRequestId,
                    eventType = EventType.AD_CACHED,
                    adType = null,
                    placement = adRequestConfiguration.placement,
                    adUnitId = placement.id,
                    sdk = null,
                    extras = mapOf(
                        "errorLog" to "5"
                    )
                )
                dorvadorMediationManager.loadAd(adRequestConfiguration, adLoadCallback)
            } else {
                // With a price range set, no live load is attempted and the caller gets AdError
                // code 3, No Fill.
                adLoadCallback.onFailure(
                    AdError(
                        3,
                        "No Fill"
                    )
                )
            }
        }
    }
}
