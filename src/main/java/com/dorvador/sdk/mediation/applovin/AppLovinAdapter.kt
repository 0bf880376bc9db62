/*
 * Connects the mediation layer's Adapter contract to the AppLovin MAX SDK. initializeSdk starts
 * the AppLovin SDK and answers once it is ready. Banner, interstitial and rewarded loads build the
 * package's wrapper for that format, start its load and keep it; the other formats fail at once
 * with code 5.
 */
package com.dorvador.sdk.mediation.applovin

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
import com.applovin.sdk.AppLovinSdk

class AppLovinAdapter : Adapter {

    /** The most recently loaded wrapper of each supported format. */
    private var bannerAd: AppLovinBannerAd? = null
    /**
     * Overwritten by each loadInterstitialAd; an earlier wrapper is not destroyed here, only
     * released from this reference.
     */
    private var interstitialAd: AppLovinInterstitialAd? = null
    private var rewardedAd: AppLovinRewardedAd? = null

    /**
     * configuration is not read, unlike AmazonAdapter, which passes configuration.appKey to its
     * SDK.
     */
    override fun initializeSdk(
        context: Context,
        configuration: MediationConfiguration,
        callback: InitializationCompleteCallback
    ) {
        // The callback is called only from AppLovin's completion lambda, whose configuration
        // argument is ignored, so it reports success whatever that holds; there is no path to
        // onInitializationFailed, and if the lambda never runs the callback gets no answer.
        AppLovinSdk.getInstance(context).initializeSdk {
            callback.onInitializationSucceeded()
        }
    }

    override fun loadAppOpenAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationAppOpenAd, MediationCallback>
    ) {
        // Each unsupported format answers at once with code 5 and its own message, without
        // touching the AppLovin SDK, so the failure reaches the caller inside this call.
        callback.onFailure(AdError(5, "AppLovin sdk doesn't supports app open ad"))
    }

    override fun loadBannerAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationBannerAd, MediationCallback>
    ) {
        val bannerAd = AppLovinBannerAd(configuration, callback)
        // The wrapper's load is started before it is stored, so a synchronous report from loadAd
        // sees bannerAd still pointing at the previous wrapper.
        bannerAd.loadAd()
        this.bannerAd = bannerAd
    }

    override fun loadInterstitialAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationInterstitialAd, MediationCallback>
    ) {
        // Every interstitial request uses one wrapper type; there is no video branch like
        // AmazonAdapter's maxAdDuration check.
        val interstitialAd = AppLovinInterstitialAd(configuration, callback)
        interstitialAd.loadAd()
        this.interstitialAd = interstitialAd
    }

    override fun loadNativeAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationNativeAd, MediationCallback>
    ) {
        callback.onFailure(AdError(5, "AppLovin sdk doesn't supports native ad"))
    }

    override fun loadNativeCustomFormatAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationNativeCustomFormatAd, MediationCallback>
    ) {
        callback.onFailure(AdError(5, "AppLovin sdk doesn't supports native custom ad"))
    }

    override fun loadRewardedAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>
    ) {
        // Same order as banner: build, start the load, then keep the newest wrapper.
        val rewardedAd = AppLovinRewardedAd(configuration, callback)
        rewardedAd.loadAd()
        this.rewardedAd = rewardedAd
    }

    override fun loadRewardedInterstitialAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>
    ) {
        // Refused although AppLovinRewardedAd exists: rewarded interstitial shares
        // MediationRewardedAd as its callback type but is not routed to that wrapper.
        callback.onFailure(AdError(5, "AppLovin sdk doesn't supports rewarded interstitial ad"))
    }

    override fun loadUnifiedAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationUnifiedAd, MediationCallback>
    ) {
        // Unified ads are refused with code 5 like the other unsupported formats.
        callback.onFailure(AdError(5, "AppLovin sdk doesn't supports unified ad"))
    }
}
