/*
 * Connects the mediation layer's Adapter contract to Amazon APS ads rendered by APS itself, in the
 * same way AdMobAdapter does for AdMob: banner, interstitial and rewarded build this package's
 * wrapper, start its load and keep it; the other formats fail at once with code 5.
 */
package com.dorvador.sdk.mediation.amazon_direct

import android.content.Context
import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.amazon.AmazonAdapter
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

class AmazonDirectAdapter : Adapter {

    /** The most recently loaded wrapper of each format. */
    private var bannerAd: AmazonDirectBannerAd? = null
    /**
     * Each loadInterstitialAd overwrites this reference; a wrapper from an earlier load is not
     * destroyed or stopped here, only no longer held by the adapter.
     */
    private var interstitialAd: AmazonDirectInterstitialAd? = null
    private var rewardedAd: AmazonDirectRewardedAd? = null

    /**
     * Delegates to a new AmazonAdapter, whose initializeSdk registers configuration.appKey with
     * AdRegistration and then reports success, or failure with "Amazon app key absent", at once
     * from AdRegistration.isInitialized().
     */
    override fun initializeSdk(
        context: Context,
        configuration: MediationConfiguration,
        callback: InitializationCompleteCallback
    ) {
        // Both Amazon networks run on the same APS SDK.
        AmazonAdapter().initializeSdk(context, configuration, callback)
    }

    override fun loadAppOpenAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationAppOpenAd, MediationCallback>
    ) {
        // Unsupported formats fail synchronously with code 5, inside this call and before any
        // network request, so the callback's onFailure runs before loadAppOpenAd returns.
        callback.onFailure(AdError(5, "Amazon direct sdk doesn't supports app open ad"))
    }

    override fun loadBannerAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationBannerAd, MediationCallback>
    ) {
        val bannerAd = AmazonDirectBannerAd(configuration, callback)
        // loadAd runs before the reference is stored, so anything the wrapper reports
        // synchronously during loadAd happens while bannerAd still holds the previous wrapper.
        bannerAd.loadAd()
        this.bannerAd = bannerAd
    }

    override fun loadInterstitialAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationInterstitialAd, MediationCallback>
    ) {
        // Unlike AmazonAdapter, maxAdDuration is not checked here: every interstitial request,
        // video slot or not, goes through AmazonDirectInterstitialAd.
        val interstitialAd = AmazonDirectInterstitialAd(configuration, callback)
        interstitialAd.loadAd()
        this.interstitialAd = interstitialAd
    }

    override fun loadNativeAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationNativeAd, MediationCallback>
    ) {
        callback.onFailure(AdError(5, "Amazon direct sdk doesn't supports native ad"))
    }

    override fun loadNativeCustomFormatAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationNativeCustomFormatAd, MediationCallback>
    ) {
        callback.onFailure(AdError(5, "Amazon direct sdk doesn't supports native custom ad"))
    }

    override fun loadRewardedAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>
    ) {
        // Rewarded follows the same build, load, then store order as banner and interstitial.
        val rewardedAd = AmazonDirectRewardedAd(configuration, callback)
        rewardedAd.loadAd()
        this.rewardedAd = rewardedAd
    }

    override fun loadRewardedInterstitialAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>
    ) {
        // Rewarded interstitial is refused even though a rewarded wrapper exists; the two formats
        // share the MediationRewardedAd callback type but not this path.
        callback.onFailure(AdError(5, "Amazon direct sdk doesn't supports rewarded interstitial ad"))
    }

    override fun loadUnifiedAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationUnifiedAd, MediationCallback>
    ) {
        // AmazonAdapter loads unified ads through AmazonUnifiedAdLoader; the direct adapter has no
        // unified wrapper and refuses them with the same code 5.
        callback.onFailure(AdError(5, "Amazon direct sdk doesn't supports unified ad"))
    }
}
