/*
 * Defines the contracts between the mediation core and network adapters. These are the per-format
 * receivers an adapter calls on a loaded ad, the load callback that returns such a receiver on
 * success, the initialization callback, and the Adapter and AdapterFactory through which the
 * manager creates and drives each network. The manager awaits every load and every initialization
 * by wrapping these callbacks around suspended continuations.
 */
package com.dorvador.sdk.mediation

/** Events of a loaded ad, sent by the adapter's wrapper to its receiver. */
interface MediationCallback {
    fun onAdClicked()
    fun onAdImpression()
    fun onAdRevenuePaid(value: Double, adUnitId: String, network: String)
}

interface MediationInterstitialCallback : MediationCallback {
    fun onAdOpened()
    fun onAdClosed()
}

interface MediationRewardedCallback : MediationCallback {
    fun onUserEarnedReward(reward: Reward)
    fun onVideoStart()
    fun onVideoClosed()
    fun onVideoComplete()
}

interface MediationAppOpenCallback : MediationCallback {
    fun onAdOpened()
    fun onAdClosed()
    fun onFailure(adError: AdError?)
}

/** Answers one load: onSuccess returns the receiver for the ad's events, or null when nobody listens. */
interface MediationAdLoadCallback<in A : Ad, out C : MediationCallback> {
    /**
     * The per-format load callbacks return null both when no matching listener is registered and
     * when the waiting step was already resumed.
     */
    fun onSuccess(ad: A): C?
    fun onFailure(adError: AdError?)
}

interface InitializationCompleteCallback {
    fun onInitializationSucceeded()
    fun onInitializationFailed(message: String)
}

interface Adapter {
    /**
     * The manager calls this once for each network during initialize, then suspends until one of
     * the two callback methods runs.
     */
    fun initializeSdk(context: android.content.Context, configuration: MediationConfiguration, callback: InitializationCompleteCallback)
    fun loadAppOpenAd(configuration: MediationAdConfiguration, callback: MediationAdLoadCallback<MediationAppOpenAd, MediationCallback>)
    fun loadBannerAd(configuration: MediationAdConfiguration, callback: MediationAdLoadCallback<MediationBannerAd, MediationCallback>)
    fun loadInterstitialAd(configuration: MediationAdConfiguration, callback: MediationAdLoadCallback<MediationInterstitialAd, MediationCallback>)
    fun loadNativeAd(configuration: MediationAdConfiguration, callback: MediationAdLoadCallback<MediationNativeAd, MediationCallback>)
    fun loadNativeCustomFormatAd(configuration: MediationAdConfiguration, callback: MediationAdLoadCallback<MediationNativeCustomFormatAd, MediationCallback>)
    fun loadRewardedAd(configuration: MediationAdConfiguration, callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>)
    fun loadRewardedInterstitialAd(configuration: MediationAdConfiguration, callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>)
    fun loadUnifiedAd(configuration: MediationAdConfiguration, callback: MediationAdLoadCallback<MediationUnifiedAd, MediationCallback>)

    /**
     * This is the default for adapters that do not override it. The callback's onFailure runs at
     * once with code 5 and the network's sdk_name in the message.
     */
    fun loadUnifiedAoiAd(configuration: MediationAdConfiguration, callback: MediationAdLoadCallback<MediationAppOpenAd, MediationCallback>) {
        callback.onFailure(AdError(5, "${configuration.sdk_name} sdk doesn't supports unified aoi ad"))
    }
}

interface AdapterFactory {
    /**
     * initialize calls this for each configured network. The waterfall calls it again, through
     * getOrPut, only for networks that have no adapter yet.
     */
    fun createAdapter(sdk: SDK): Adapter
}

/** What a network's initialization is given. */
data class MediationConfiguration(
    val fromCustomAdapter: Boolean = false,
    val appKey: String? = null
)
