/*
 * Connects the mediation layer's Adapter contract to the Google Mobile Ads SDK for AdMob. Each
 * supported load method builds a wrapper for its format from the configuration and load callback,
 * starts the load, and keeps the wrapper in that format's field. The wrapper then reports success
 * or failure through the callback on its own. setAdeCPM later reaches those stored wrappers to
 * push a new eCPM, and formats not served here fail at once.
 */
package com.dorvador.sdk.mediation.admob

import android.content.Context
import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.AdType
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
import com.dorvador.sdk.mediation.gam.InitializeCoroutine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AdMobAdapter : Adapter {

    /**
     * One slot per format, each holding only the most recently loaded wrapper. Every load
     * overwrites its slot, and a slot stays null until that format is first loaded, which lets
     * setAdeCPM skip formats that were never requested.
     */
    private var bannerAd: AdMobBannerAd? = null
    private var nativeAd: AdMobNativeAdLoader? = null
    private var appOpenAd: AdMobAppOpenAd? = null
    private var rewardedAd: AdMobRewardedAd? = null
    private var interstitialAd: AdMobInterstitialAd? = null
    private var rewardedInterstitialAd: AdMobRewardedInterstitialAd? = null

    override fun initializeSdk(
        context: Context,
        configuration: MediationConfiguration,
        callback: InitializationCompleteCallback
    ) {
        // Configurations marked as coming from a custom adapter report success straight away and
        // skip SDK setup, so the callback fires synchronously on the caller's thread.
        if (configuration.fromCustomAdapter) {
            callback.onInitializationSucceeded()
            return
        }
        // Otherwise setup runs in a new coroutine on the IO dispatcher, so initializeSdk returns
        // before setup ends and the callback is left to initializeSdkInBackground.
        CoroutineScope(Dispatchers.IO).launch {
            initializeSdkInBackground(context, callback)
        }
    }

    /** Starts the Google SDK; InitializeCoroutine answers the callback once it is ready. */
    private fun initializeSdkInBackground(context: Context, callback: InitializationCompleteCallback) {
        InitializeCoroutine.initialize(context, callback)
    }

    override fun loadAppOpenAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationAppOpenAd, MediationCallback>
    ) {
        val appOpen = AdMobAppOpenAd(configuration, callback)
        appOpen.loadAd()
        this.appOpenAd = appOpen
    }

    override fun loadBannerAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationBannerAd, MediationCallback>
    ) {
        val bannerAd = AdMobBannerAd(configuration, callback)
        bannerAd.loadAd()
        this.bannerAd = bannerAd
    }

    override fun loadInterstitialAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationInterstitialAd, MediationCallback>
    ) {
        val interstitialAd = AdMobInterstitialAd(configuration, callback)
        interstitialAd.loadAd()
        this.interstitialAd = interstitialAd
    }

    override fun loadNativeAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationNativeAd, MediationCallback>
    ) {
        // Unlike the other formats, the native loader receives the configuration and callback in
        // its loadNativeAd call rather than in its constructor.
        val adMobNativeAdLoader = AdMobNativeAdLoader()
        adMobNativeAdLoader.loadNativeAd(configuration, callback)
        this.nativeAd = adMobNativeAdLoader
    }

    override fun loadNativeCustomFormatAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationNativeCustomFormatAd, MediationCallback>
    ) {
        // Refused immediately with error code 5; nothing is created or stored, so setAdeCPM has no
        // target for this format.
        callback.onFailure(AdError(5, "AdMob sdk doesn't supports native custom ad"))
    }

    override fun loadRewardedAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>
    ) {
        val rewardAd = AdMobRewardedAd(configuration, callback)
        rewardAd.loadAd()
        this.rewardedAd = rewardAd
    }

    override fun loadRewardedInterstitialAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>
    ) {
        val rewardAd = AdMobRewardedInterstitialAd(configuration, callback)
        rewardAd.loadAd()
        this.rewardedInterstitialAd = rewardAd
    }

    override fun loadUnifiedAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationUnifiedAd, MediationCallback>
    ) {
        // Refused the same way, with code 5 and no stored wrapper.
        callback.onFailure(AdError(5, "AdMob sdk doesn't supports unified ad"))
    }

    override fun loadUnifiedAoiAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationAppOpenAd, MediationCallback>
    ) {
        // Defers to the Adapter interface's own behaviour; no AdMob wrapper is built for this
        // format.
        super.loadUnifiedAoiAd(configuration, callback)
    }

    /**
     * Only the last stored ad of adType changes. For example, after two banner loads,
     * setAdeCPM(1.5, AdType.BANNER) updates the second banner, and before any banner load the call
     * does nothing. Types with no branch fall into the empty else.
     */
    fun setAdeCPM(eCPM: Double, adType: AdType) {
        when (adType) {
            AdType.BANNER -> bannerAd?.eCPM = eCPM
            AdType.NATIVE -> nativeAd?.eCPM = eCPM
            AdType.INTERSTITIAL -> interstitialAd?.eCPM = eCPM
            AdType.REWARDED -> rewardedAd?.eCPM = eCPM
            AdType.REWARDED_INTERSTITIAL -> rewardedInterstitialAd?.eCPM = eCPM
            AdType.APP_OPEN -> appOpenAd?.eCPM = eCPM
            else -> {}
        }
    }
}
