/*
 * Connects the mediation layer's Adapter contract to Amazon APS bids rendered through Google Ad
 * Manager, in the same way AdMobAdapter does for AdMob: each supported load method builds this
 * package's wrapper for its format, starts its load and keeps it; formats without a wrapper fail at
 * once with code 5.
 */
package com.dorvador.sdk.mediation.amazon

import android.content.Context
import com.amazon.device.ads.AdRegistration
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

class AmazonAdapter : Adapter {

    /** The most recently loaded wrapper of each format. */
    private var bannerAd: AmazonBannerAd? = null
    private var interstitialAd: MediationInterstitialAd? = null
    private var rewardedAd: AmazonRewardedAd? = null
    private var unifiedAd: AmazonUnifiedAdLoader? = null

    override fun initializeSdk(
        context: Context,
        configuration: MediationConfiguration,
        callback: InitializationCompleteCallback
    ) {
        AdRegistration.getInstance(configuration.appKey, context)
        if (AdRegistration.isInitialized()) {
            callback.onInitializationSucceeded()
        } else {
            callback.onInitializationFailed("Amazon app key absent")
        }
    }

    override fun loadAppOpenAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationAppOpenAd, MediationCallback>
    ) {
        callback.onFailure(AdError(5, "Amazon sdk doesn't supports app open ad"))
    }

    override fun loadBannerAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationBannerAd, MediationCallback>
    ) {
        val bannerAd = AmazonBannerAd(configuration, callback)
        bannerAd.loadAd()
        this.bannerAd = bannerAd
    }

    override fun loadInterstitialAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationInterstitialAd, MediationCallback>
    ) {
        // A configured maximum ad duration marks a video slot (only video ads have a duration), so
        // the bid is asked as video; otherwise the sizes' ids are display interstitial slots.
        if ((configuration.maxAdDuration ?: 0) > 0) {
            val videoAd = AmazonVideoInterstitialAd(configuration, callback)
            videoAd.loadAd()
            this.interstitialAd = videoAd
        } else {
            val interstitialAd = AmazonInterstitialAd(configuration, callback)
            interstitialAd.loadAd()
            this.interstitialAd = interstitialAd
        }
    }

    override fun loadNativeAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationNativeAd, MediationCallback>
    ) {
        callback.onFailure(AdError(5, "Amazon sdk doesn't supports native ad"))
    }

    override fun loadNativeCustomFormatAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationNativeCustomFormatAd, MediationCallback>
    ) {
        callback.onFailure(AdError(5, "Amazon sdk doesn't supports native custom ad"))
    }

    override fun loadRewardedAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>
    ) {
        val rewardedAd = AmazonRewardedAd(configuration, callback)
        rewardedAd.loadAd()
        this.rewardedAd = rewardedAd
    }

    override fun loadRewardedInterstitialAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>
    ) {
        callback.onFailure(AdError(5, "Amazon sdk doesn't supports rewarded interstitial ad"))
    }

    override fun loadUnifiedAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationUnifiedAd, MediationCallback>
    ) {
        val unifiedAd = AmazonUnifiedAdLoader(configuration, callback)
        unifiedAd.loadUnifiedAd()
        this.unifiedAd = unifiedAd
    }
}
