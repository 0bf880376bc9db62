/*
 * Connects the mediation layer's Adapter contract to the Google Mobile Ads SDK for Ad Manager, in
 * the same way AdMobAdapter does for AdMob: each supported load method builds this package's
 * wrapper for its format, starts the load and keeps the wrapper, and formats without a wrapper
 * fail at once with code 5. It also builds an Ad Manager request from a mediation configuration,
 * setting the publisher-provided ID only when one is present.
 */
package com.dorvador.sdk.mediation.gam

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
import com.dorvador.sdk.mediation.getAdRequestAsMap
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun MediationAdConfiguration.getAdRequest(adTargeting: Map<String, String?>?): AdManagerAdRequest {
    val builder = AdManagerAdRequest.Builder()
    getAdRequestAsMap(adTargeting).forEach { (key, value) -> builder.addCustomTargeting(key, value.toString()) }
    publisherProvidedId?.let { builder.setPublisherProvidedId(it) }
    return builder.build()
}

class GAMAdapter : Adapter {

    /** The most recently loaded wrapper of each format. */
    private var bannerAd: GAMBannerAd? = null
    private var interstitialAd: GAMInterstitialAd? = null
    private var rewardedAd: GAMRewardedAd? = null
    private var rewardedInterstitialAd: GAMRewardedInterstitialAd? = null
    private var appOpenAd: GamAppOpenAd? = null
    private var unifiedAoiAd: GAMUnifiedAoiAd? = null
    private var unifiedAd: GAMUnifiedAdLoader? = null

    override fun initializeSdk(
        context: Context,
        configuration: MediationConfiguration,
        callback: InitializationCompleteCallback
    ) {
        // As in AdMobAdapter, a configuration from a custom adapter succeeds at once without SDK
        // setup; otherwise InitializeCoroutine answers once the SDK is ready.
        if (configuration.fromCustomAdapter) {
            callback.onInitializationSucceeded()
            return
        }
        CoroutineScope(Dispatchers.IO).launch {
            InitializeCoroutine.initialize(context, callback)
        }
    }

    override fun loadAppOpenAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationAppOpenAd, MediationCallback>
    ) {
        appOpenAd = GamAppOpenAd(configuration, callback).also { it.loadAd() }
    }

    override fun loadBannerAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationBannerAd, MediationCallback>
    ) {
        bannerAd = GAMBannerAd(configuration, callback).also { it.loadAd() }
    }

    override fun loadInterstitialAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationInterstitialAd, MediationCallback>
    ) {
        interstitialAd = GAMInterstitialAd(configuration, callback).also { it.loadAd() }
    }

    override fun loadNativeAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationNativeAd, MediationCallback>
    ) {
        // Ad Manager natives come through the unified format.
        callback.onFailure(AdError(5, "GAM sdk doesn't supports native ad"))
    }

    override fun loadNativeCustomFormatAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationNativeCustomFormatAd, MediationCallback>
    ) {
        callback.onFailure(AdError(5, "GAM sdk doesn't supports native custom ad"))
    }

    override fun loadRewardedAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>
    ) {
        rewardedAd = GAMRewardedAd(configuration, callback).also { it.loadAd() }
    }

    override fun loadRewardedInterstitialAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>
    ) {
        rewardedInterstitialAd = GAMRewardedInterstitialAd(configuration, callback).also { it.loadAd() }
    }

    override fun loadUnifiedAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationUnifiedAd, MediationCallback>
    ) {
        unifiedAd = GAMUnifiedAdLoader(configuration, callback).also { it.loadUnifiedAd() }
    }

    override fun loadUnifiedAoiAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationAppOpenAd, MediationCallback>
    ) {
        unifiedAoiAd = GAMUnifiedAoiAd(configuration, callback).also { it.loadAd() }
    }
}
