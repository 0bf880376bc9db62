/*
 * Connects the mediation layer's Adapter contract to the LevelPlay (ironSource) SDK. initializeSdk
 * starts LevelPlay with the configured app key and answers with its outcome. Banner,
 * interstitial, rewarded and native loads build the package's wrapper for that format, start its
 * load and keep it; the other formats fail at once with code 5.
 */
package com.dorvador.sdk.mediation.ironsource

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
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayConfiguration
import com.unity3d.mediation.LevelPlayInitError
import com.unity3d.mediation.LevelPlayInitListener
import com.unity3d.mediation.LevelPlayInitRequest

/**
 * Answers the mediation layer's load calls with LevelPlay-backed wrappers. Initialization is
 * asynchronous: the result comes through the LevelPlayInitListener, and the callback is called
 * from there rather than from initializeSdk itself. Each supported load passes configuration and
 * callback to a new wrapper, calls its loadAd and then overwrites that format's field, so a
 * repeated load replaces the older wrapper. App open, native custom format, rewarded interstitial
 * and unified requests report failure synchronously through the load callback.
 */
class IronSourceAdapter : Adapter {

    /** The most recently loaded wrapper of each supported format. */
    private var bannerAd: IronSourceBannerAd? = null
    private var interstitialAd: IronSourceInterstitialAd? = null
    private var rewardedAd: IronSourceRewardedAd? = null
    private var nativeAd: IronSourceNativeAd? = null

    override fun initializeSdk(
        context: Context,
        configuration: MediationConfiguration,
        callback: InitializationCompleteCallback
    ) {
        // The init request carries only the app key from the MediationConfiguration, and the
        // context is passed straight to LevelPlay.
        LevelPlay.init(
            context,
            LevelPlayInitRequest.Builder(configuration.appKey).build(),
            object : LevelPlayInitListener {
                // Inside the listener this parameter shadows the outer configuration. Nothing from
                // it is passed on; only success is reported.
                override fun onInitSuccess(configuration: LevelPlayConfiguration) {
                    callback.onInitializationSucceeded()
                }

                override fun onInitFailed(error: LevelPlayInitError) {
                    // Only the error's message text reaches the callback, and its code is not
                    // forwarded.
                    callback.onInitializationFailed(error.errorMessage)
                }
            }
        )
    }

    override fun loadAppOpenAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationAppOpenAd, MediationCallback>
    ) {
        // Fails synchronously, so the caller's failure handler runs before loadAppOpenAd returns.
        callback.onFailure(AdError(5, "IronSource sdk doesn't supports app open ad"))
    }

    override fun loadBannerAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationBannerAd, MediationCallback>
    ) {
        val bannerAd = IronSourceBannerAd(configuration, callback)
        // loadAd starts before the field is replaced, so the previous banner wrapper stays
        // referenced until then.
        bannerAd.loadAd()
        this.bannerAd = bannerAd
    }

    override fun loadInterstitialAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationInterstitialAd, MediationCallback>
    ) {
        val interstitialAd = IronSourceInterstitialAd(configuration, callback)
        interstitialAd.loadAd()
        // Same order as the banner: start the load, then store the interstitial as the latest.
        this.interstitialAd = interstitialAd
    }

    override fun loadNativeAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationNativeAd, MediationCallback>
    ) {
        val nativeAd = IronSourceNativeAd(configuration, callback)
        // Native loads are served here, unlike native custom format loads, which fail below.
        nativeAd.loadAd()
        this.nativeAd = nativeAd
    }

    override fun loadNativeCustomFormatAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationNativeCustomFormatAd, MediationCallback>
    ) {
        callback.onFailure(AdError(5, "IronSource sdk doesn't supports native custom ad"))
    }

    override fun loadRewardedAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>
    ) {
        val rewardedAd = IronSourceRewardedAd(configuration, callback)
        rewardedAd.loadAd()
        // Rewarded loads are served, while rewarded interstitial requests, which share the
        // MediationRewardedAd callback type, fail below.
        this.rewardedAd = rewardedAd
    }

    override fun loadRewardedInterstitialAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>
    ) {
        callback.onFailure(AdError(5, "IronSource sdk doesn't supports rewarded interstitial ad"))
    }

    override fun loadUnifiedAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationUnifiedAd, MediationCallback>
    ) {
        // No unified wrapper is built for LevelPlay, so the request fails synchronously with code
        // 5.
        callback.onFailure(AdError(5, "IronSource sdk doesn't supports unified ad"))
    }
}
