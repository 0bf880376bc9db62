/*
 * Declares what the app implements to hear about loads and shown ads, and the receivers that sit
 * between an adapter and those listeners. A load callback builds one receiver per loaded ad from
 * the loader's matching listener plus hook lambdas. Every receiver calls the app's listener first
 * and the hook second, so a hook runs only after the app has seen the event. Events that have no
 * hook go straight to the listener.
 */
package com.dorvador.sdk.mediation

/** The app's load listener: one of the loaded callbacks, or onFailure. */
abstract class MediationAdListener {
    /**
     * Each method does nothing by default, so an app overrides only the formats it requests.
     */
    open fun onBannerAdLoaded(ad: MediationBannerAd) {}
    open fun onInterstitialAdLoaded(ad: MediationInterstitialAd) {}
    open fun onRewardedAdLoaded(ad: MediationRewardedAd) {}
    open fun onNativeAdLoaded(ad: MediationNativeAd) {}
    open fun onNativeCustomFormatAdLoaded(ad: MediationNativeCustomFormatAd) {}
    open fun onAppOpenAdLoaded(ad: MediationAppOpenAd) {}
    open fun onFailure(adError: AdError) {}
}

/** The app's listener of banner, native and unified ad events. */
interface AdEventsListener {
    fun onAdClicked()
    fun onAdImpression()
    fun onAdRevenuePaid(revenue: Double, adUnitId: String, network: String)
}

interface InterstitialAdEventsListener : AdEventsListener {
    fun onAdOpened()
    fun onAdClosed()
}

interface RewardedAdEventsListener : AdEventsListener {
    fun onUserEarnedReward(reward: Reward)
    fun onVideoStart()
    fun onVideoClosed()
    fun onVideoComplete()
}

interface AppOpenAdEventsListener : AdEventsListener {
    fun onAdOpened()
    fun onAdClosed()
    fun onFailure(adError: AdError?)
}

/**
 * Receivers forward an ad's events to the app's listener and run the hooks beside each: a click
 * hook, an impression hook and a paid-revenue hook.
 */
class AdListenerReceiver(
    private val adsEventsListener: AdEventsListener,
    private val onAdClicked: () -> Unit,
    private val onAdImpression: () -> Unit,
    private val onAdRevenuePaid: (Double, String, String) -> Unit
) : MediationCallback {
    /**
     * Because the listener is called first, the hook is skipped if the app's listener throws.
     */
    override fun onAdClicked() {
        adsEventsListener.onAdClicked()
        onAdClicked.invoke()
    }

    override fun onAdImpression() {
        adsEventsListener.onAdImpression()
        onAdImpression.invoke()
    }

    override fun onAdRevenuePaid(value: Double, adUnitId: String, network: String) {
        adsEventsListener.onAdRevenuePaid(value, adUnitId, network)
        onAdRevenuePaid.invoke(value, adUnitId, network)
    }
}

class InterstitialAdListenerReceiver(
    private val listener: InterstitialAdEventsListener,
    private val onAdClicked: () -> Unit,
    private val onAdImpression: () -> Unit,
    private val onAdRevenuePaid: (Double, String, String) -> Unit = NoOpInterstitialHandler
) : MediationInterstitialCallback {
    override fun onAdClicked() {
        listener.onAdClicked()
        onAdClicked.invoke()
    }

    override fun onAdImpression() {
        listener.onAdImpression()
        onAdImpression.invoke()
    }

    override fun onAdRevenuePaid(value: Double, adUnitId: String, network: String) {
        listener.onAdRevenuePaid(value, adUnitId, network)
        onAdRevenuePaid.invoke(value, adUnitId, network)
    }

    /**
     * Open and close have no hook and reach only the app.
     */
    override fun onAdOpened() = listener.onAdOpened()

    override fun onAdClosed() = listener.onAdClosed()
}

/** onAdClosed runs after the video closes: the hook that refills the cache of networks that must not load while showing. */
class RewardedAdListenerReceiver(
    private val listener: RewardedAdEventsListener,
    private val onAdClicked: () -> Unit,
    private val onAdImpression: () -> Unit,
    private val onAdClosed: () -> Unit,
    private val onAdRevenuePaid: (Double, String, String) -> Unit = NoOpRewardedHandler
) : MediationRewardedCallback {
    override fun onAdClicked() {
        listener.onAdClicked()
        onAdClicked.invoke()
    }

    override fun onAdImpression() {
        listener.onAdImpression()
        onAdImpression.invoke()
    }

    override fun onAdRevenuePaid(value: Double, adUnitId: String, network: String) {
        listener.onAdRevenuePaid(value, adUnitId, network)
        onAdRevenuePaid.invoke(value, adUnitId, network)
    }

    override fun onUserEarnedReward(reward: Reward) = listener.onUserEarnedReward(reward)

    override fun onVideoStart() = listener.onVideoStart()

    /**
     * The listener hears the close before the hook runs. RewardedAdLoadCallback supplies its third
     * lambda as this hook.
     */
    override fun onVideoClosed() {
        listener.onVideoClosed()
        onAdClosed.invoke()
    }

    override fun onVideoComplete() = listener.onVideoComplete()
}

/**
 * Only clicks and impressions have hooks. Revenue, open, close and show failures reach the app's
 * listener alone.
 */
class AppOpenAdListenerReceiver(
    private val listener: AppOpenAdEventsListener,
    private val onAdClicked: () -> Unit,
    private val onAdImpression: () -> Unit
) : MediationAppOpenCallback {
    override fun onAdClicked() {
        listener.onAdClicked()
        onAdClicked.invoke()
    }

    override fun onAdImpression() {
        listener.onAdImpression()
        onAdImpression.invoke()
    }

    override fun onAdRevenuePaid(value: Double, adUnitId: String, network: String) =
        listener.onAdRevenuePaid(value, adUnitId, network)

    override fun onAdOpened() = listener.onAdOpened()

    override fun onAdClosed() = listener.onAdClosed()

    /**
     * This is an event of an ad that has already loaded and has a receiver. It is separate from
     * MediationAdListener.onFailure.
     */
    override fun onFailure(adError: AdError?) = listener.onFailure(adError)
}
