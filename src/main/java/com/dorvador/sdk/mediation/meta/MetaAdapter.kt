/*
 * Connects the mediation layer's Adapter contract to Meta Audience Network, like AdMobAdapter does
 * for AdMob. initializeSdk starts the SDK and answers at once. Interstitial and rewarded
 * interstitial loads build their wrapper, start its load and keep it; every other format fails at
 * once with code 5.
 */
package com.dorvador.sdk.mediation.meta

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
import com.facebook.ads.AudienceNetworkAds

/**
 * Serves only two Audience Network formats, interstitial and rewarded interstitial, through the
 * mediation Adapter contract. Each of those loads passes configuration and callback to a new
 * wrapper, starts it and then overwrites the matching field. The other six overridden load methods
 * report code 5 synchronously through their load callback and keep no state.
 */
class MetaAdapter : Adapter {

    private var interstitialAd: MetaInterstitialAd? = null
    private var rewardedInterstitialAd: MetaRewardedInterstitialAd? = null

    override fun initializeSdk(
        context: Context,
        configuration: MediationConfiguration,
        callback: InitializationCompleteCallback
    ) {
        // initialize is called without a listener, so success is reported right away without
        // waiting for the SDK's own initialization result. The context is the only input used, and
        // the configuration is not read.
        AudienceNetworkAds.initialize(context)
        callback.onInitializationSucceeded()
    }

    override fun loadAppOpenAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationAppOpenAd, MediationCallback>
    ) {
        // Fails before returning, so the caller's failure handler has run by the time
        // loadAppOpenAd returns.
        callback.onFailure(AdError(5, "Meta sdk doesn't supports app open ad"))
    }

    override fun loadBannerAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationBannerAd, MediationCallback>
    ) {
        // Banner is not served here, unlike in the DorvaDor, IronSource and Liftoff adapters.
        callback.onFailure(AdError(5, "Meta sdk doesn't supports banner ad"))
    }

    override fun loadInterstitialAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationInterstitialAd, MediationCallback>
    ) {
        val interstitialAd = MetaInterstitialAd(configuration, callback)
        // Starts the load, then stores the wrapper, replacing any earlier interstitial.
        interstitialAd.loadAd()
        this.interstitialAd = interstitialAd
    }

    override fun loadNativeAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationNativeAd, MediationCallback>
    ) {
        callback.onFailure(AdError(5, "Meta sdk doesn't supports native ad"))
    }

    override fun loadNativeCustomFormatAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationNativeCustomFormatAd, MediationCallback>
    ) {
        callback.onFailure(AdError(5, "Meta sdk doesn't supports native custom ad"))
    }

    override fun loadRewardedAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>
    ) {
        // Plain rewarded fails here, while rewarded interstitial below, which has the same
        // callback type, is served.
        callback.onFailure(AdError(5, "Meta sdk doesn't supports rewarded ad"))
    }

    override fun loadRewardedInterstitialAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>
    ) {
        // Takes the same configuration and callback types as a plain rewarded load, but builds the
        // rewarded interstitial wrapper.
        val rewardedInterstitialAd = MetaRewardedInterstitialAd(configuration, callback)
        rewardedInterstitialAd.loadAd()
        this.rewardedInterstitialAd = rewardedInterstitialAd
    }

    override fun loadUnifiedAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationUnifiedAd, MediationCallback>
    ) {
        // Unified requests fail with code 5, and no unified wrapper is built for Meta here.
        callback.onFailure(AdError(5, "Meta sdk doesn't supports unified ad"))
    }
}
