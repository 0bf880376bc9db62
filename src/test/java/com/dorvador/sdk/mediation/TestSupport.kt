/*
 * Helpers for the mediation tests. waitFor runs the Robolectric main looper until a condition
 * holds, because HTTP answers and SDK callbacks are posted back to it. startSdk points
 * ConfigServer at a named config, puts a new manager in DorvaDor.manager and waits for
 * initialization. Recorder sets one listener object for each event type on a loader and appends
 * each callback to events as a short string, so tests can compare whole sequences.
 */
package com.dorvador.sdk.mediation

import android.content.Context
import android.os.Looper
import com.dorvador.stub.ConfigServer
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until [condition] holds; background work (HTTP) posts back to it. */
fun waitFor(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    // Deadline; with the default 10,000 ms and 5 ms sleeps, the loop runs about 2,000 times at
    // most.
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        // Runs every task queued on the main looper, so posted callbacks take effect before the
        // check.
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        // The check comes after the condition, so a condition that became true at the deadline
        // still passes.
        if (System.currentTimeMillis() > end) throw AssertionError("timed out")
        // The short sleep lets background threads make progress between idles.
        Thread.sleep(5)
    }
}

/** A fresh SDK on the config stand-in's stubs/data/<config>.json, initialized; returns the adapter statuses. */
fun startSdk(config: String): List<AdapterStatus> {
    // Chooses which config ConfigServer returns on the next fetch.
    ConfigServer.useConfig(config)
    // A new manager means state kept by the previous test's manager is not reused.
    DorvaDor.manager = DorvaDorMediationManager(MediationAdapterFactory)
    var statuses: List<AdapterStatus>? = null
    DorvaDor.initializeSdk(RuntimeEnvironment.getApplication()) { statuses = it }
    waitFor { statuses != null }
    // waitFor returns only after statuses is set, otherwise it throws, so the non-null assertion
    // holds.
    return statuses!!
}

/** Loads [placement] through DorvaDorAdLoader and records, in order, what reaches the app's listeners. */
class Recorder {
    /**
     * Callbacks in the order they arrived; ad holds the last loaded ad.
     */
    val events = mutableListOf<String>()
    var ad: Any? = null

    fun load(placement: String, context: Context = RuntimeEnvironment.getApplication()): Recorder {
        // Every listener type is registered, so any callback from any format is recorded.
        DorvaDorAdLoader.builder()
            .withAdsListener(adsListener)
            .withAdsEventsListener(adEvents)
            .withInterstitialAdEventsListener(interstitialEvents)
            .withRewardedAdEventsListener(rewardedEvents)
            .withAppOpenAdEventsListener(appOpenEvents)
            .build()
            .loadAd(AdRequestConfiguration.builder(context, placement).build())
        return this
    }

    /** Loads and waits for the load's answer: a loaded ad or a failure. */
    fun loadAndWait(placement: String, context: Context = RuntimeEnvironment.getApplication()): Recorder {
        load(placement, context)
        // Events build up within a Recorder, so reusing one would return at once; each load needs
        // a new Recorder.
        waitFor { events.any { it.startsWith("loaded:") || it.startsWith("failed:") } }
        return this
    }

    /**
     * Keeps the ad for the test to show or inspect, and records its format.
     */
    private fun loaded(kind: String, loadedAd: Any) {
        ad = loadedAd
        events += "loaded:$kind"
    }

    val adsListener = object : MediationAdListener() {
        override fun onBannerAdLoaded(ad: MediationBannerAd) = loaded("banner", ad)
        override fun onInterstitialAdLoaded(ad: MediationInterstitialAd) = loaded("interstitial", ad)
        override fun onRewardedAdLoaded(ad: MediationRewardedAd) = loaded("rewarded", ad)
        override fun onNativeAdLoaded(ad: MediationNativeAd) = loaded("native", ad)
        override fun onNativeCustomFormatAdLoaded(ad: MediationNativeCustomFormatAd) = loaded("customFormat", ad)
        override fun onAppOpenAdLoaded(ad: MediationAppOpenAd) = loaded("appOpen", ad)
        override fun onFailure(adError: AdError) {
            // Only the error code is recorded, e.g. "failed:3".
            events += "failed:${adError.code}"
        }
    }

    private fun revenue(revenue: Double, adUnitId: String, network: String) {
        // Uses Double's toString, so values below 0.001 appear in scientific form, e.g. 0.00075 as
        // "7.5E-4".
        events += "revenue:$revenue|$adUnitId|$network"
    }

    /**
     * Click, impression and revenue are recorded the same way for every format, so one sequence
     * style fits all ad types.
     */
    val adEvents = object : AdEventsListener {
        override fun onAdClicked() { events += "clicked" }
        override fun onAdImpression() { events += "impression" }
        override fun onAdRevenuePaid(revenue: Double, adUnitId: String, network: String) = revenue(revenue, adUnitId, network)
    }

    val interstitialEvents = object : InterstitialAdEventsListener {
        override fun onAdClicked() { events += "clicked" }
        override fun onAdImpression() { events += "impression" }
        override fun onAdRevenuePaid(revenue: Double, adUnitId: String, network: String) = revenue(revenue, adUnitId, network)
        override fun onAdOpened() { events += "opened" }
        override fun onAdClosed() { events += "closed" }
    }

    val rewardedEvents = object : RewardedAdEventsListener {
        override fun onAdClicked() { events += "clicked" }
        override fun onAdImpression() { events += "impression" }
        override fun onAdRevenuePaid(revenue: Double, adUnitId: String, network: String) = revenue(revenue, adUnitId, network)
        override fun onUserEarnedReward(reward: Reward) { events += "reward:${reward.amount}" }
        override fun onVideoStart() { events += "videoStart" }
        override fun onVideoClosed() { events += "videoClosed" }
        override fun onVideoComplete() { events += "videoComplete" }
    }

    val appOpenEvents = object : AppOpenAdEventsListener {
        override fun onAdClicked() { events += "clicked" }
        override fun onAdImpression() { events += "impression" }
        override fun onAdRevenuePaid(revenue: Double, adUnitId: String, network: String) = revenue(revenue, adUnitId, network)
        override fun onAdOpened() { events += "opened" }
        override fun onAdClosed() { events += "closed" }
        // A null error is recorded as "failed:null", which loadAndWait still counts as an answer.
        override fun onFailure(adError: AdError?) { events += "failed:${adError?.code}" }
    }
}
