/*
 * Connects the mediation layer's Adapter contract to DorvaDor's own house ads. There is no network
 * SDK to start, so initialization succeeds at once. Banner, interstitial and unified loads build
 * their wrapper, start its load against the house-ad server and keep it; other formats fail at
 * once.
 */
package com.dorvador.sdk.mediation.dorvador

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

/**
 * Answers the mediation layer's per-format load calls for house ads. Each supported load passes
 * the caller's configuration and load callback straight to a new wrapper, starts that wrapper's
 * load and then stores it. A field therefore holds only the latest wrapper of its format, and a
 * second load of the same format replaces the first. Unsupported formats report through the same
 * load callback a success would use, with code 5 and a message naming the format, and never create
 * a wrapper.
 */
class DorvaDorAdapter : Adapter {
    private var bannerAd: DorvaDorBannerAd? = null
    private var interstitialAd: DorvaDorInterstitialAd? = null
    private var unifiedAd: DorvaDorUnifiedAdLoader? = null

    override fun initializeSdk(
        context: Context,
        configuration: MediationConfiguration,
        callback: InitializationCompleteCallback
    ) {
        // The context and configuration are not read, and success is reported synchronously,
        // before initializeSdk returns.
        callback.onInitializationSucceeded()
    }

    override fun loadAppOpenAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationAppOpenAd, MediationCallback>
    ) {
        // Fails synchronously inside the call, so the caller's failure handling runs before
        // loadAppOpenAd returns.
        callback.onFailure(AdError(5, "DorvaDor sdk doesn't supports app open ad"))
    }

    override fun loadBannerAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationBannerAd, MediationCallback>
    ) {
        val bannerAd = DorvaDorBannerAd(configuration, callback)
        // The load is started before the field is assigned, so the previous banner wrapper stays
        // referenced until the new one has begun loading.
        bannerAd.loadAd()
        this.bannerAd = bannerAd
    }

    override fun loadInterstitialAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationInterstitialAd, MediationCallback>
    ) {
        val interstitialAd = DorvaDorInterstitialAd(configuration, callback)
        // Same order as the banner: start the interstitial's load, then keep it as the latest
        // interstitial.
        interstitialAd.loadAd()
        this.interstitialAd = interstitialAd
    }

    override fun loadNativeAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationNativeAd, MediationCallback>
    ) {
        // Native requests are refused here, and this adapter builds no DorvaDorNativeAd itself.
        callback.onFailure(AdError(5, "DorvaDor sdk doesn't supports native ad"))
    }

    override fun loadNativeCustomFormatAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationNativeCustomFormatAd, MediationCallback>
    ) {
        callback.onFailure(AdError(5, "DorvaDor sdk doesn't supports native custom ad"))
    }

    override fun loadRewardedAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>
    ) {
        callback.onFailure(AdError(5, "DorvaDor sdk doesn't supports rewarded ad"))
    }

    override fun loadRewardedInterstitialAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>
    ) {
        callback.onFailure(AdError(5, "DorvaDor sdk doesn't supports rewarded interstitial ad"))
    }

    override fun loadUnifiedAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationUnifiedAd, MediationCallback>
    ) {
        val unifiedAd = DorvaDorUnifiedAdLoader(configuration, callback)
        // Unified loads go through a loader class and its loadUnifiedAd method rather than loadAd,
        // unlike the banner and interstitial wrappers.
        unifiedAd.loadUnifiedAd()
        this.unifiedAd = unifiedAd
    }
}
