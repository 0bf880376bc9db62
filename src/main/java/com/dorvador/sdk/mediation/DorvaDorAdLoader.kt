/*
 * Bundles an app's load listener and its optional per-format event listeners behind a builder.
 * loadAd first registers the loader in the manager's listenersMap under the request, then starts
 * the load. When an ad arrives, the load callbacks read that map to pick the listener that
 * receives the ad's clicks, impressions and other events.
 */
package com.dorvador.sdk.mediation

/** Loads ads for the app and holds the listeners that the ads' events reach. */
class DorvaDorAdLoader private constructor(
    val mediationAdListener: MediationAdListener,
    val adsEventsListener: AdEventsListener?,
    val interstitialAdEventsListener: InterstitialAdEventsListener?,
    val rewardedAdEventsListener: RewardedAdEventsListener?,
    val appOpenAdEventsListener: AppOpenAdEventsListener?
) {
    fun loadAd(requestConfiguration: AdRequestConfiguration) {
        val manager = DorvaDor.manager
        // This must come before manager.loadAd, because the callbacks look up this loader when the
        // ad arrives. Calling loadAd again on another loader with the same request object replaces
        // this entry.
        manager.listenersMap[requestConfiguration] = this
        manager.loadAd(requestConfiguration, mediationAdListener)
    }

    class Builder internal constructor() {
        /**
         * A no-op default, so a loader built without withAdsListener still has a non-null target
         * for load results.
         */
        private var mediationAdListener: MediationAdListener = object : MediationAdListener() {}
        private var adsEventsListener: AdEventsListener? = null
        private var interstitialAdEventsListener: InterstitialAdEventsListener? = null
        private var rewardedAdEventsListener: RewardedAdEventsListener? = null
        private var appOpenAdEventsListener: AppOpenAdEventsListener? = null

        fun withAdsListener(listener: MediationAdListener) = apply { mediationAdListener = listener }
        fun withAdsEventsListener(listener: AdEventsListener) = apply { adsEventsListener = listener }
        fun withInterstitialAdEventsListener(listener: InterstitialAdEventsListener) =
            apply { interstitialAdEventsListener = listener }
        fun withRewardedAdEventsListener(listener: RewardedAdEventsListener) = apply { rewardedAdEventsListener = listener }
        fun withAppOpenAdEventsListener(listener: AppOpenAdEventsListener) = apply { appOpenAdEventsListener = listener }

        fun build() = DorvaDorAdLoader(
            mediationAdListener, adsEventsListener, interstitialAdEventsListener, rewardedAdEventsListener,
            appOpenAdEventsListener
        )
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
