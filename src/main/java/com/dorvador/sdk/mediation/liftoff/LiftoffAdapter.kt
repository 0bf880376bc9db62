/*
 * Connects the mediation layer's Adapter contract to the Vungle (Liftoff) SDK, like AdMobAdapter
 * does for AdMob. initializeSdk starts the SDK with the config's app key. Each supported load
 * method builds the wrapper for its format, starts its load with the SDK's bidding token (null
 * until the SDK is initialized; the wrapper bids only when header bidding is on and a token
 * exists) and keeps it in that format's field. Formats not served here fail at once with code 5.
 */
package com.dorvador.sdk.mediation.liftoff

import android.content.Context
import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.Adapter
import com.dorvador.sdk.mediation.InitializationCompleteCallback
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationAppOpenAd
import com.dorvador.sdk.mediation.MediationBannerAd
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationConfiguration
import com.dorvador.sdk.mediation.MediationInterstitialAd
import com.dorvador.sdk.mediation.MediationNativeAd
import com.dorvador.sdk.mediation.MediationNativeCustomFormatAd
import com.dorvador.sdk.mediation.MediationRewardedAd
import com.dorvador.sdk.mediation.MediationUnifiedAd
import com.vungle.ads.InitializationListener
import com.vungle.ads.VungleAds
import com.vungle.ads.VungleError

/**
 * Serves Vungle-backed formats through the mediation Adapter contract. Every supported load reads
 * a fresh bidding token through bidToken at the moment of the call and passes it to the new
 * wrapper's loadAd. It then stores the wrapper, overwriting any earlier one of that format. App
 * open and the unified app-open-interstitial path are served here, while native, native custom
 * format, rewarded interstitial and plain unified are not. Initialization reports its outcome only
 * from the Vungle InitializationListener.
 */
class LiftoffAdapter : Adapter {

    private var bannerAd: LiftoffBannerAd? = null
    private var interstitialAd: LiftoffInterstitialAd? = null
    private var rewardedAd: LiftoffRewardedAd? = null
    private var appOpenAd: LiftoffAppOpenAd? = null
    private var unifiedAoiAd: LiftoffUnifiedAoiAd? = null

    override fun initializeSdk(
        context: Context,
        configuration: MediationConfiguration,
        callback: InitializationCompleteCallback
    ) {
        // The outcome reaches the callback only from inside this listener, not from initializeSdk
        // directly.
        VungleAds.init(context, configuration.appKey, object : InitializationListener {
            override fun onSuccess() {
                callback.onInitializationSucceeded()
            }

            override fun onError(vungleError: VungleError) {
                // Only the Vungle error's message text is forwarded, and its code is dropped.
                callback.onInitializationFailed(vungleError.errorMessage)
            }
        })
    }

    /**
     * The token is asked for on each load with the ad configuration's context and is never cached
     * here, so a load after initialization finishes can get a token that an earlier load lacked.
     */
    private fun bidToken(configuration: MediationAdConfiguration): String? =
        VungleAds.getBiddingToken(configuration.context)

    override fun loadAppOpenAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationAppOpenAd, MediationCallback>
    ) {
        val appOpen = LiftoffAppOpenAd(configuration, callback)
        // The token is fetched before loadAd, and then the wrapper is stored as the latest app
        // open ad.
        appOpen.loadAd(bidToken(configuration))
        this.appOpenAd = appOpen
    }

    override fun loadBannerAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationBannerAd, MediationCallback>
    ) {
        val bannerAd = LiftoffBannerAd(configuration, callback)
        bannerAd.loadAd(bidToken(configuration))
        this.bannerAd = bannerAd
    }

    override fun loadInterstitialAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationInterstitialAd, MediationCallback>
    ) {
        val interstitialAd = LiftoffInterstitialAd(configuration, callback)
        interstitialAd.loadAd(bidToken(configuration))
        this.interstitialAd = interstitialAd
    }

    override fun loadNativeAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationNativeAd, MediationCallback>
    ) {
        // Native is refused here with code 5, while banner, interstitial, rewarded and app open
        // are served.
        callback.onFailure(AdError(5, "Liftoff sdk doesn't supports native ad"))
    }

    override fun loadNativeCustomFormatAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationNativeCustomFormatAd, MediationCallback>
    ) {
        callback.onFailure(AdError(5, "Liftoff sdk doesn't supports native custom ad"))
    }

    override fun loadRewardedAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>
    ) {
        val rewardedAd = LiftoffRewardedAd(configuration, callback)
        // Rewarded loads are served, while rewarded interstitial requests, which use the same
        // callback type, fail below.
        rewardedAd.loadAd(bidToken(configuration))
        this.rewardedAd = rewardedAd
    }

    override fun loadRewardedInterstitialAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>
    ) {
        callback.onFailure(AdError(5, "Liftoff sdk doesn't supports rewarded interstitial ad"))
    }

    override fun loadUnifiedAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationUnifiedAd, MediationCallback>
    ) {
        // Plain unified requests fail, but loadUnifiedAoiAd below is served.
        callback.onFailure(AdError(5, "Liftoff sdk doesn't supports unified ad"))
    }

    /**
     * This override's load callback is typed for MediationAppOpenAd, so the unified ad is
     * delivered to the caller as an app open ad.
     */
    override fun loadUnifiedAoiAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationAppOpenAd, MediationCallback>
    ) {
        val unifiedAoiAd = LiftoffUnifiedAoiAd(configuration, callback)
        // Follows the same order as the other formats: fetch the token, start the load, then store
        // the wrapper.
        unifiedAoiAd.loadAd(bidToken(configuration))
        this.unifiedAoiAd = unifiedAoiAd
    }
}
