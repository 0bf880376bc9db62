/*
 * Exposes static entry points that Unity calls to load, show and destroy mediated ads, and reports
 * each outcome back to a Unity GameObject as a plain string message. Each load method builds an
 * AdRequestConfiguration for a placement, attaches listeners to a DorvaDorAdLoader and stores the
 * delivered ad in a shared slot field, or in a map keyed by placement for banners. The matching
 * show method later reads that slot. Close, reward or completion events of the load call that
 * filled a slot clear it again. Showing and destroying post their view work to the UI thread
 * through the Activity, so those calls need an Activity context.
 */
package com.dorvador.sdk.mediation.unitybridge

import android.app.Activity
import android.content.Context
import android.util.Log

import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.AdEventsListener
import com.dorvador.sdk.mediation.AdRequestConfiguration
import com.dorvador.sdk.mediation.DorvaDor
import com.dorvador.sdk.mediation.DorvaDorAdLoader
import com.dorvador.sdk.mediation.AdapterStatus
import com.dorvador.sdk.mediation.AppOpenAdEventsListener
import com.dorvador.sdk.mediation.InitializationListener
import com.dorvador.sdk.mediation.InterstitialAdEventsListener
import com.dorvador.sdk.mediation.MediationAdListener
import com.dorvador.sdk.mediation.MediationAppOpenAd
import com.dorvador.sdk.mediation.MediationBannerAd
import com.dorvador.sdk.mediation.MediationInterstitialAd
import com.dorvador.sdk.mediation.MediationRewardedAd
import com.dorvador.sdk.mediation.Reward
import com.dorvador.sdk.mediation.RewardedAdEventsListener
import com.unity3d.player.UnityPlayer

object Bridge {

    /**
     * Maps a placement to its latest loaded banner, so each placement holds at most one banner.
     * loadBannerAd destroys the previous banner before storing a new one. Load callbacks, calling
     * threads and UI-thread runnables all read and write this map.
     */
    private val bannerAdMap = mutableMapOf<String, MediationBannerAd>()
    /**
     * Tag for the error logs written by this object.
     */
    private const val TAG = "DorvaDorBridge"
    /**
     * Each load method owns its own slot or pair of slots, but loadUnifiedAoiAd fills the app-open
     * and interstitial slots of loadAppopenAd and loadInterstitialAd. The RI slots hold a rewarded
     * ad that filled a non-rewarded request. A load call's close events clear a slot only while it still
     * holds the ad that call stored (loadedAd), so a newer ad loaded meanwhile stays.
     */
    private var mediationInterstitialAd: MediationInterstitialAd? = null
    /**
     * Filled only when loadInterstitialAd receives a rewarded ad. showInterstitialAd falls back to
     * it only when mediationInterstitialAd is empty.
     */
    private var mediationInterstitialAdRI: MediationRewardedAd? = null
    /**
     * loadAppopenAd and loadUnifiedAoiAd both write this slot. showAppopenAd and showUnifiedAoiAd
     * both read it.
     */
    private var mediationAppopenAd: MediationAppOpenAd? = null
    /**
     * Only loadRewardedAd fills this slot, and only showRewardedAd reads it.
     */
    private var mediationRewardedAd: MediationRewardedAd? = null
    /**
     * Only loadInterstitialAppopenAd writes this slot and its RI partner below, and only
     * showInterstitialAppopenAd reads them.
     */
    private var mediationInterstitialAppopenAd: MediationInterstitialAd? = null
    private var mediationInterstitialAppopenAdRI: MediationRewardedAd? = null
    /**
     * Only loadInterstitialRewardedAd writes this slot and its RI partner below, and only
     * showInterstitialRewardedAd reads them.
     */
    private var mediationInterstitialRewardedAd: MediationInterstitialAd? = null
    private var mediationInterstitialRewardedAdRI: MediationRewardedAd? = null

    /**
     * These are the screen corners and edge centers handed to
     * CustomUnityPlayerActivity.addBannerView. parseBannerPosition maps Unity's position string
     * onto one of them.
     */
    enum class BannerPosition {
        TOP_LEFT, TOP_CENTER, TOP_RIGHT,
        BOTTOM_LEFT, BOTTOM_CENTER, BOTTOM_RIGHT
    }

    /**
     * Destroys every stored banner and empties the map on the UI thread. If the context is a
     * CustomUnityPlayerActivity, it then asks that activity to drop all banner views. With a
     * non-Activity context, the method only logs: nothing is destroyed and the map keeps its
     * entries. With an empty map, only the view cleanup runs.
     */
    @JvmStatic
    fun destroyAllBannerAds(context: Context) {
        if (context !is Activity) {
            Log.e(TAG, "Context is not an Activity — cannot destroy all banner ads")
            return
        }

        context.runOnUiThread {
            for (ad in bannerAdMap.values) {
                ad.destroy()
            }
            // The map is cleared after the loop, not inside it. Removing entries while iterating
            // values would throw ConcurrentModificationException.
            bannerAdMap.clear()
            (context as? CustomUnityPlayerActivity)?.destroyAllBannerViews()
        }
    }

    /**
     * Returns silently, before the context is even checked, when no banner is stored for
     * placement. Otherwise it destroys that banner and its view on the UI thread.
     */
    @JvmStatic
    fun destroyBannerAd(context: Context, placement: String) {
        val ad = bannerAdMap[placement] ?: return

        if (context !is Activity) {
            Log.e(TAG, "Context is not an Activity — cannot destroy banner ad")
            return
        }

        context.runOnUiThread {
            // This is the instance looked up on the calling thread. A banner stored under the same
            // placement afterwards is not the one destroyed here.
            ad.destroy()
            // The entry is removed on the UI thread, after the lookup on the calling thread. Until
            // then, isBannerAdAvailable still reports true. It is removed only while it still holds
            // this ad, so a banner reloaded in between stays.
            bannerAdMap.remove(placement, ad)
            (context as? CustomUnityPlayerActivity)?.destroyBannerView(placement)
        }
    }

    /**
     * Starts SDK initialization and, on completion, sends Unity one message holding the adapter
     * list. The text comes from List and Map toString, so it is shaped like [{adapterName=...,
     * status=...}, ...] rather than JSON, and the Unity side has to parse that format. Only
     * completion is forwarded by this listener.
     */
    @JvmStatic
    fun initializeSdk(
        context: Context,
        unityGameObjectName: String,
        unityCallbackMethod: String
    ) {
        DorvaDor.initializeSdk(
            context, object : InitializationListener {
                override fun onInitializationComplete(adapterStatus: List<AdapterStatus>) {
                    // Each AdapterStatus becomes a two-key map. mapOf keeps insertion order, so
                    // adapterName always comes before status in the text.
                    val listMap = adapterStatus.map { status ->
                        mapOf(
                            "adapterName" to status.adapterName,
                            "status" to status.status
                        )
                    }
                    // UnitySendMessage carries a single string, so the list is flattened with
                    // toString. An empty adapter list arrives as [].
                    UnityPlayer.UnitySendMessage(
                        unityGameObjectName,
                        unityCallbackMethod,
                        listMap.toString()
                    )
                }
            }
        )
    }

    /**
     * True from a successful loadBannerAd until a destroy call removes the entry, including after
     * the banner has been shown. It does not check whether the banner has a view.
     */
    @JvmStatic
    fun isBannerAdAvailable(placement: String): Boolean {
        return bannerAdMap[placement] != null
    }

    /**
     * Loads an app-open ad for placement into mediationAppopenAd for showAppopenAd. The load
     * result and the later display events of that ad go to the GameObject and method given here as
     * strings such as AdLoaded, AdOpened, AdClosed or AdFailed:<error>. Show calls send none of
     * these themselves.
     */
    @JvmStatic
    fun loadAppopenAd(
        context: Context,
        placement: String,
        unityGameObjectName: String,
        unityCallbackMethod: String
    ) {
        // Create AdRequestConfiguration
        val requestConfig = AdRequestConfiguration
            .builder(context, placement)
            .build()

        // Remembers which ad this particular call stored, so its close listener can tell whether
        // the shared slot still holds that ad. Example: call 1 stores ad A, then call 2 stores ad
        // B in the same slot. When A closes, call 1 sees slot B !== A and leaves B in place. The
        // type is Any? so one variable can serve every ad type, and comparisons use === identity.
        var loadedAd: Any? = null

        // Create DorvaDorAdLoader with listener for mediation
        val adLoader = DorvaDorAdLoader
            .builder()
            .withAdsListener(object : MediationAdListener() {

                // This overwrites any earlier app-open ad in the slot, including one stored by
                // loadUnifiedAoiAd. The earlier ad is not destroyed here.
                override fun onAppOpenAdLoaded(ad: MediationAppOpenAd) {
                    super.onAppOpenAdLoaded(ad)
                    mediationAppopenAd = ad
                    loadedAd = ad

                    // AdLoaded is sent after the slot is set, so a show call that Unity makes in
                    // response finds the ad.
                    UnityPlayer.UnitySendMessage(unityGameObjectName, unityCallbackMethod, "AdLoaded")
                }

                // The error is embedded through its toString. Unity should therefore match on the
                // AdFailed: prefix, not on the whole string.
                override fun onFailure(adError: AdError) {
                    UnityPlayer.UnitySendMessage(
                        unityGameObjectName,
                        unityCallbackMethod,
                        "AdFailed:$adError"
                    )
                }

            })
            .withAppOpenAdEventsListener(object : AppOpenAdEventsListener {
                override fun onAdClicked() {
                    UnityPlayer.UnitySendMessage(
                        unityGameObjectName,
                        unityCallbackMethod,
                        "AdClicked"
                    )
                }

                override fun onAdClosed() {
                    // Once the slot is cleared on close, showAppopenAd answers AdNotLoaded until
                    // another load succeeds.
                    if (mediationAppopenAd === loadedAd) mediationAppopenAd = null
                    UnityPlayer.UnitySendMessage(
                        unityGameObjectName,
                        unityCallbackMethod,
                        "AdClosed"
                    )
                }

                override fun onAdImpression() {
                    UnityPlayer.UnitySendMessage(
                        unityGameObjectName,
                        unityCallbackMethod,
                        "AdImpression"
                    )
                }

                override fun onAdOpened() {
                    UnityPlayer.UnitySendMessage(
                        unityGameObjectName,
                        unityCallbackMethod,
                        "AdOpened"
                    )
                }

                // The fields are joined with |, and Unity splits on it. Example: revenue 0.0125,
                // unit u1 and network n give AdRevenuePaid|0.0125|u1|n. Double.toString prints
                // values below 0.001 in exponent form, so 0.0001 arrives as 1.0E-4. A | inside
                // adUnitId or network adds extra fields.
                override fun onAdRevenuePaid(revenue: Double, adUnitId: String, network: String) {
                    val data = "AdRevenuePaid|$revenue|$adUnitId|$network"
                    UnityPlayer.UnitySendMessage(unityGameObjectName, unityCallbackMethod, data)
                }

                // This listener's error parameter is nullable. A null error reaches Unity as
                // AdFailed:null, with the same prefix as a load failure.
                override fun onFailure(adError: AdError?) {
                    UnityPlayer.UnitySendMessage(
                        unityGameObjectName,
                        unityCallbackMethod,
                        "AdFailed:$adError"
                    )
                }

            })

            // Build the loader
            .build()

        // Load the ad
        adLoader.loadAd(requestConfig)

    }

    /**
     * Loads a banner for placement into bannerAdMap without displaying it. showBannerAd adds its
     * view later. The result goes to Unity as AdLoaded or AdFailed:<error>, followed later by
     * click, impression and revenue messages.
     */
    @JvmStatic
    fun loadBannerAd(
        context: Context,
        placement: String,
        unityGameObjectName: String,
        unityCallbackMethod: String,
        position: String
    ) {
        // Create AdRequestConfiguration
        val requestConfig = AdRequestConfiguration
            .builder(context, placement)
            .build()

        // Create DorvaDorAdLoader with listener for mediation
        val adLoader = DorvaDorAdLoader
            .builder()
            .withAdsListener(object : MediationAdListener() {
                override fun onBannerAdLoaded(ad: MediationBannerAd) {

                    // Destroy the previous ad for this placement and remove its view on the UI thread
                    val existingAd = bannerAdMap[placement]
                    // A second load for the same placement replaces the stored banner. The old ad
                    // is destroyed on the callback thread, and removal of its view is posted to
                    // the UI thread, both before the new ad is stored.
                    existingAd?.let {
                        fun dispose() {
                            it.destroy()
                            // Only the custom activity manages banner views. With any other
                            // context the old ad is still destroyed, but no view is removed.
                            if (context is CustomUnityPlayerActivity) {
                                context.runOnUiThread {
                                    context.destroyBannerView(placement)
                                }
                            }
                        }
                        dispose()
                    }

                    // Store new ad reference
                    bannerAdMap[placement] = ad

                    // AdLoaded here means the banner is stored, not shown.
                    UnityPlayer.UnitySendMessage(
                        unityGameObjectName, unityCallbackMethod, "AdLoaded"
                    )
                }

                override fun onFailure(adError: AdError) {
                    // Banner load failures are also written to the log, which the other load
                    // methods do not do.
                    Log.e(TAG, "Ad failed to load: $adError")
                    UnityPlayer.UnitySendMessage(
                        unityGameObjectName,
                        unityCallbackMethod,
                        "AdFailed:$adError"
                    )
                }
            })

            // Register events listener
            .withAdsEventsListener(object : AdEventsListener {
                // This events listener has no close event. A banner therefore leaves the map only
                // through the destroy methods or through a newer load for the same placement.
                override fun onAdClicked() {
                    UnityPlayer.UnitySendMessage(
                        unityGameObjectName,
                        unityCallbackMethod,
                        "AdClicked"
                    )
                }

                override fun onAdImpression() {
                    UnityPlayer.UnitySendMessage(
                        unityGameObjectName,
                        unityCallbackMethod,
                        "AdImpression"
                    )
                }

                override fun onAdRevenuePaid(
                    revenue: Double, adUnitId: String, network: String
                ) {
                    val data = "AdRevenuePaid|$revenue|$adUnitId|$network"
                    UnityPlayer.UnitySendMessage(unityGameObjectName, unityCallbackMethod, data)
                }
            })

            // Build the loader
            .build()

        // Load the ad
        adLoader.loadAd(requestConfig)

    }

    /**
     * Either ad kind may fill this request. An interstitial goes to mediationInterstitialAd and a
     * rewarded ad goes to mediationInterstitialAdRI. Both report the same AdLoaded, so Unity
     * cannot tell which one arrived. Both events listeners are registered so that either kind's
     * events reach Unity under shared names.
     */
    @JvmStatic
    fun loadInterstitialAd(
        context: Context,
        placement: String,
        unityGameObjectName: String,
        unityCallbackMethod: String
    ) {
        // Create AdRequestConfiguration
        val requestConfig = AdRequestConfiguration
            .builder(context, placement)
            .build()

        // Holds whichever of the two ads this call was given last. Each slot's close-time clear
        // compares against it.
        var loadedAd: Any? = null

        // Create DorvaDorAdLoader with listener for mediation

        val adLoader = DorvaDorAdLoader.builder().withAdsListener(object : MediationAdListener() {
            override fun onFailure(adError: AdError) {
                UnityPlayer.UnitySendMessage(
                    unityGameObjectName, unityCallbackMethod, "AdFailed:$adError"
                )
            }

            override fun onInterstitialAdLoaded(ad: MediationInterstitialAd) {
                mediationInterstitialAd = ad
                loadedAd = ad
                UnityPlayer.UnitySendMessage(
                    unityGameObjectName, unityCallbackMethod, "AdLoaded"
                )
            }

            // A rewarded ad is stored in the RI slot. showInterstitialAd shows it only when no
            // interstitial is waiting.
            override fun onRewardedAdLoaded(ad: MediationRewardedAd) {
                mediationInterstitialAdRI = ad
                loadedAd = ad
                UnityPlayer.UnitySendMessage(
                    unityGameObjectName, unityCallbackMethod, "AdLoaded"
                )
            }
        })
            .withInterstitialAdEventsListener(object : InterstitialAdEventsListener {
                override fun onAdClicked() {
                    UnityPlayer.UnitySendMessage(
                        unityGameObjectName, unityCallbackMethod, "AdClicked"
                    )
                }

                override fun onAdClosed() {
                    // Cleared only while the slot holds this call's ad. An interstitial loaded
                    // since by loadUnifiedAoiAd or another loadInterstitialAd call is left in
                    // place.
                    if (mediationInterstitialAd === loadedAd) mediationInterstitialAd = null
                    UnityPlayer.UnitySendMessage(
                        unityGameObjectName, unityCallbackMethod, "AdClosed"
                    )

                }

                override fun onAdImpression() {
                    UnityPlayer.UnitySendMessage(
                        unityGameObjectName, unityCallbackMethod, "AdImpression"
                    )
                }

                override fun onAdOpened() {
                    UnityPlayer.UnitySendMessage(
                        unityGameObjectName, unityCallbackMethod, "AdOpened"
                    )
                }

                override fun onAdRevenuePaid(revenue: Double, adUnitId: String, network: String) {
                    val data = "AdRevenuePaid|$revenue|$adUnitId|$network"
                    UnityPlayer.UnitySendMessage(unityGameObjectName, unityCallbackMethod, data)
                }
            })

            .withRewardedAdEventsListener(object : RewardedAdEventsListener {
                override fun onAdClicked() {
                    UnityPlayer.UnitySendMessage(
                        unityGameObjectName, unityCallbackMethod, "AdClicked"
                    )
                }

                override fun onAdImpression() {
                    UnityPlayer.UnitySendMessage(
                        unityGameObjectName, unityCallbackMethod, "AdImpression"
                    )
                }

                override fun onAdRevenuePaid(revenue: Double, adUnitId: String, network: String) {
                    val data = "AdRevenuePaid|$revenue|$adUnitId|$network"
                    UnityPlayer.UnitySendMessage(unityGameObjectName, unityCallbackMethod, data)
                }

                // A reward, a close and a completion each clear the slot while it still holds this
                // call's ad. Whichever comes first frees it, and the later ones have no effect.
                override fun onUserEarnedReward(reward: Reward) {
                    if (mediationInterstitialAdRI === loadedAd) mediationInterstitialAdRI = null
                    UnityPlayer.UnitySendMessage(
                        unityGameObjectName, unityCallbackMethod, "RewardEarned:${reward.amount}"
                    )
                }

                // Reported as AdClosed, the same string as an interstitial close, so Unity can
                // handle both kinds alike.
                override fun onVideoClosed() {
                    if (mediationInterstitialAdRI === loadedAd) mediationInterstitialAdRI = null
                    UnityPlayer.UnitySendMessage(
                        unityGameObjectName, unityCallbackMethod, "AdClosed"
                    )
                }

                // Passed through under its own name, because an interstitial has no matching
                // event.
                override fun onVideoComplete() {
                    if (mediationInterstitialAdRI === loadedAd) mediationInterstitialAdRI = null
                    UnityPlayer.UnitySendMessage(
                        unityGameObjectName, unityCallbackMethod, "VideoComplete"
                    )
                }

                // The video start is renamed AdOpened to match the interstitial's open event.
                override fun onVideoStart() {
                    UnityPlayer.UnitySendMessage(
                        unityGameObjectName, unityCallbackMethod, "AdOpened"
                    )
                }
            })

            // Build the loader
            .build()


        // Loading is the last step, after every listener has been attached to the loader.
        adLoader.loadAd(requestConfig)

    }

    /**
     * Follows the same flow as loadInterstitialAd, but with its own pair of slots, which only
     * showInterstitialAppopenAd reads. This loader overrides no app-open callback and stores no
     * app-open ad.
     */
    @JvmStatic
    fun loadInterstitialAppopenAd(
        context: Context,
        placement: String,
        unityGameObjectName: String,
        unityCallbackMethod: String
    ) {
        // Create AdRequestConfiguration
        val requestConfig = AdRequestConfiguration
            .builder(context, placement)
            .build()

        // Holds the last ad, of either kind, that this call stored. Both slot clears below compare
        // against it.
        var loadedAd: Any? = null

        // Create DorvaDorAdLoader with listener for mediation

        val adLoader = DorvaDorAdLoader.builder().withAdsListener(object : MediationAdListener() {
            override fun onFailure(adError: AdError) {
                UnityPlayer.UnitySendMessage(
                    unityGameObjectName, unityCallbackMethod, "AdFailed:$adError"
                )
            }

            override fun onInterstitialAdLoaded(ad: MediationInterstitialAd) {
                // Writes only this method's slot, so an ad loaded here never changes what
                // showInterstitialAd or showUnifiedAoiAd would show.
                mediationInterstitialAppopenAd = ad
                loadedAd = ad
                UnityPlayer.UnitySendMessage(
                    unityGameObjectName, unityCallbackMethod, "AdLoaded"
                )
            }

            override fun onRewardedAdLoaded(ad: MediationRewardedAd) {
                mediationInterstitialAppopenAdRI = ad
                loadedAd = ad
                UnityPlayer.UnitySendMessage(
                    unityGameObjectName, unityCallbackMethod, "AdLoaded"
                )
            }
        })
            .withInterstitialAdEventsListener(object : InterstitialAdEventsListener {
                override fun onAdClicked() {
                    UnityPlayer.UnitySendMessage(
                        unityGameObjectName, unityCallbackMethod, "AdClicked"
                    )
                }

                override fun onAdClosed() {
                    // Cleared only while the slot still holds this call's interstitial.
                    if (mediationInterstitialAppopenAd === loadedAd) mediationInterstitialAppopenAd = null
                    UnityPlayer.UnitySendMessage(
                        unityGameObjectName, unityCallbackMethod, "AdClosed"
                    )

                }

                override fun onAdImpression() {
                    UnityPlayer.UnitySendMessage(
                        unityGameObjectName, unityCallbackMethod, "AdImpression"
                    )
                }

                override fun onAdOpened() {
                    UnityPlayer.UnitySendMessage(
                        unityGameObjectName, unityCallbackMethod, "AdOpened"
                    )
                }

                override fun onAdRevenuePaid(revenue: Double, adUnitId: String, network: String) {
                    val data = "AdRevenuePaid|$revenue|$adUnitId|$network"
                    UnityPlayer.UnitySendMessage(unityGameObjectName, unityCallbackMethod, data)
                }
            })

            .withRewardedAdEventsListener(object : RewardedAdEventsListener {
                override fun onAdClicked() {
                    UnityPlayer.UnitySendMessage(
                        unityGameObjectName, unityCallbackMethod, "AdClicked"
                    )
                }

                override fun onAdImpression() {
                    UnityPlayer.UnitySendMessage(
                        unityGameObjectName, unityCallbackMethod, "AdImpression"
                    )
                }

                override fun onAdRevenuePaid(revenue: Double, adUnitId: String, network: String) {
                    val data = "AdRevenuePaid|$revenue|$adUnitId|$network"
                    UnityPlayer.UnitySendMessage(unityGameObjectName, unityCallbackMethod, data)
                }

                // A reward, close or completion clears the RI slot, and whichever comes first
                // frees it. After that, showInterstitialAppopenAd answers AdNotLoaded unless the
                // interstitial slot is filled.
                override fun onUserEarnedReward(reward: Reward) {
                    if (mediationInterstitialAppopenAdRI === loadedAd) mediationInterstitialAppopenAdRI = null
                    UnityPlayer.UnitySendMessage(
                        unityGameObjectName, unityCallbackMethod, "RewardEarned:${reward.amount}"
                    )
                }

                // The rewarded close is reported as AdClosed so that it matches the interstitial
                // close.
                override fun onVideoClosed() {
                    if (mediationInterstitialAppopenAdRI === loadedAd) mediationInterstitialAppopenAdRI = null
                    UnityPlayer.UnitySendMessage(
                        unityGameObjectName, unityCallbackMethod, "AdClosed"
                    )
                }

                override fun onVideoComplete() {
                    if (mediationInterstitialAppopenAdRI === loadedAd) mediationInterstitialAppopenAdRI = null
                    UnityPlayer.UnitySendMessage(
                        unityGameObjectName, unityCallbackMethod, "VideoComplete"
                    )
                }

                // The video start is reported as AdOpened so that it matches the interstitial
                // open.
                override fun onVideoStart() {
                    UnityPlayer.UnitySendMessage(
                        unityGameObjectName, unityCallbackMethod, "AdOpened"
                    )
                }
            })


            // Build the loader
            .build()


        adLoader.loadAd(requestConfig)

    }

    /**
     * A third copy of the interstitial-or-rewarded flow, using the slots
     * mediationInterstitialRewardedAd and mediationInterstitialRewardedAdRI, which only
     * showInterstitialRewardedAd reads. Rewarded events keep interstitial names: the start is sent
     * as AdOpened and the close as AdClosed.
     */
    @JvmStatic
    fun loadInterstitialRewardedAd(
        context: Context,
        placement: String,
        unityGameObjectName: String,
        unityCallbackMethod: String
    ) {
        // Create AdRequestConfiguration
        val requestConfig = AdRequestConfiguration
            .builder(context, placement)
            .build()

        // Holds the last ad, of either kind, that this call stored, for the identity checks in the
        // close and reward handlers.
        var loadedAd: Any? = null

        // Create DorvaDorAdLoader with listener for mediation

        val adLoader = DorvaDorAdLoader.builder().withAdsListener(object : MediationAdListener() {
            override fun onFailure(adError: AdError) {
                UnityPlayer.UnitySendMessage(
                    unityGameObjectName, unityCallbackMethod, "AdFailed:$adError"
                )
            }

            override fun onInterstitialAdLoaded(ad: MediationInterstitialAd) {
                // Stored apart from the other interstitial slots, so other loaders never overwrite
                // it.
                mediationInterstitialRewardedAd = ad
                loadedAd = ad
                UnityPlayer.UnitySendMessage(
                    unityGameObjectName, unityCallbackMethod, "AdLoaded"
                )
            }

            override fun onRewardedAdLoaded(ad: MediationRewardedAd) {
                // The rewarded ad goes to its own RI slot and is shown only when the interstitial
                // slot above is empty.
                mediationInterstitialRewardedAdRI = ad
                loadedAd = ad
                UnityPlayer.UnitySendMessage(
                    unityGameObjectName, unityCallbackMethod, "AdLoaded"
                )
            }
        })
            .withInterstitialAdEventsListener(object : InterstitialAdEventsListener {
                override fun onAdClicked() {
                    UnityPlayer.UnitySendMessage(
                        unityGameObjectName, unityCallbackMethod, "AdClicked"
                    )
                }

                override fun onAdClosed() {
                    if (mediationInterstitialRewardedAd === loadedAd) mediationInterstitialRewardedAd = null
                    UnityPlayer.UnitySendMessage(
                        unityGameObjectName, unityCallbackMethod, "AdClosed"
                    )

                }

                override fun onAdImpression() {
                    UnityPlayer.UnitySendMessage(
                        unityGameObjectName, unityCallbackMethod, "AdImpression"
                    )
                }

                override fun onAdOpened() {
                    UnityPlayer.UnitySendMessage(
                        unityGameObjectName, unityCallbackMethod, "AdOpened"
                    )
                }

                override fun onAdRevenuePaid(revenue: Double, adUnitId: String, network: String) {
                    val data = "AdRevenuePaid|$revenue|$adUnitId|$network"
                    UnityPlayer.UnitySendMessage(unityGameObjectName, unityCallbackMethod, data)
                }
            })

            .withRewardedAdEventsListener(object : RewardedAdEventsListener {
                override fun onAdClicked() {
                    UnityPlayer.UnitySendMessage(
                        unityGameObjectName, unityCallbackMethod, "AdClicked"
                    )
                }

                override fun onAdImpression() {
                    UnityPlayer.UnitySendMessage(
                        unityGameObjectName, unityCallbackMethod, "AdImpression"
                    )
                }

                override fun onAdRevenuePaid(revenue: Double, adUnitId: String, network: String) {
                    val data = "AdRevenuePaid|$revenue|$adUnitId|$network"
                    UnityPlayer.UnitySendMessage(unityGameObjectName, unityCallbackMethod, data)
                }

                // Sent as RewardEarned followed by the string form of reward.amount. The slot is
                // already cleared at this point, so a show call made in response finds nothing to
                // show.
                override fun onUserEarnedReward(reward: Reward) {
                    if (mediationInterstitialRewardedAdRI === loadedAd) mediationInterstitialRewardedAdRI = null
                    UnityPlayer.UnitySendMessage(
                        unityGameObjectName, unityCallbackMethod, "RewardEarned:${reward.amount}"
                    )
                }

                // The close is reported as AdClosed here, whereas loadRewardedAd reports
                // VideoClosed for the same event.
                override fun onVideoClosed() {
                    if (mediationInterstitialRewardedAdRI === loadedAd) mediationInterstitialRewardedAdRI = null
                    UnityPlayer.UnitySendMessage(
                        unityGameObjectName, unityCallbackMethod, "AdClosed"
                    )
                }

                override fun onVideoComplete() {
                    if (mediationInterstitialRewardedAdRI === loadedAd) mediationInterstitialRewardedAdRI = null
                    UnityPlayer.UnitySendMessage(
                        unityGameObjectName, unityCallbackMethod, "VideoComplete"
                    )
                }

                override fun onVideoStart() {
                    UnityPlayer.UnitySendMessage(
                        unityGameObjectName, unityCallbackMethod, "AdOpened"
                    )
                }
            })

            // Build the loader
            .build()


        adLoader.loadAd(requestConfig)

    }


    /**
     * Loads only a rewarded ad, into mediationRewardedAd. Unlike the mixed loaders, its events
     * keep their video names: VideoStart, VideoClosed and VideoComplete, plus
     * RewardEarned:<amount>. No rewarded callback of the other loaders writes this slot.
     */
    @JvmStatic
    fun loadRewardedAd(
        context: Context,
        placement: String,
        unityGameObjectName: String,
        unityCallbackMethod: String
    ) {
        // Create AdRequestConfiguration
        val requestConfig = AdRequestConfiguration
            .builder(context, placement)
            .build()

        // Lets the reward, close and completion handlers clear the slot only while it still holds
        // this call's ad.
        var loadedAd: Any? = null

        // Create DorvaDorAdLoader with listener
        val adLoader = DorvaDorAdLoader.builder().withAdsListener(object : MediationAdListener() {
            override fun onFailure(adError: AdError) {
                UnityPlayer.UnitySendMessage(
                    unityGameObjectName, unityCallbackMethod, "AdFailed:$adError"
                )
            }

            override fun onRewardedAdLoaded(ad: MediationRewardedAd) {

                mediationRewardedAd = ad // Save for later use
                loadedAd = ad
                UnityPlayer.UnitySendMessage(
                    unityGameObjectName, unityCallbackMethod, "AdLoaded"
                )
            }
        })

            // Register events listener
            .withRewardedAdEventsListener(object : RewardedAdEventsListener {
                override fun onAdClicked() {
                    UnityPlayer.UnitySendMessage(
                        unityGameObjectName, unityCallbackMethod, "AdClicked"
                    )
                }

                override fun onAdImpression() {
                    UnityPlayer.UnitySendMessage(
                        unityGameObjectName, unityCallbackMethod, "AdImpression"
                    )
                }

                override fun onAdRevenuePaid(
                    revenue: Double, adUnitId: String, network: String
                ) {
                    val data = "AdRevenuePaid|$revenue|$adUnitId|$network"
                    UnityPlayer.UnitySendMessage(unityGameObjectName, unityCallbackMethod, data)
                }

                // After the reward clears the slot, the later VideoClosed finds it empty, or
                // holding a newer ad, and leaves it alone. From the reward on, showRewardedAd
                // answers AdNotLoaded.
                override fun onUserEarnedReward(reward: Reward) {
                    if (mediationRewardedAd === loadedAd) mediationRewardedAd = null
                    UnityPlayer.UnitySendMessage(
                        unityGameObjectName, unityCallbackMethod, "RewardEarned:${reward.amount}"
                    )
                }

                override fun onVideoClosed() {
                    if (mediationRewardedAd === loadedAd) mediationRewardedAd = null
                    UnityPlayer.UnitySendMessage(
                        unityGameObjectName, unityCallbackMethod, "VideoClosed"
                    )
                }

                override fun onVideoComplete() {
                    if (mediationRewardedAd === loadedAd) mediationRewardedAd = null
                    UnityPlayer.UnitySendMessage(
                        unityGameObjectName, unityCallbackMethod, "VideoComplete"
                    )
                }

                // The start keeps the name VideoStart, with no renaming to AdOpened as the mixed
                // loaders do.
                override fun onVideoStart() {
                    UnityPlayer.UnitySendMessage(
                        unityGameObjectName, unityCallbackMethod, "VideoStart"
                    )
                }


            })
            .build()

        adLoader.loadAd(requestConfig)
    }

    /**
     * Lets one request return either an app-open ad or an interstitial. The ad is stored in the
     * same slots as loadAppopenAd and loadInterstitialAd use, so showAppopenAd, showInterstitialAd
     * and showUnifiedAoiAd can all show it. No rewarded callback is overridden, so the RI slots
     * are untouched.
     */
    @JvmStatic
    fun loadUnifiedAoiAd(
        context: Context,
        placement: String,
        unityGameObjectName: String,
        unityCallbackMethod: String
    ) {


        // Create AdRequestConfiguration
        val requestConfig = AdRequestConfiguration
            .builder(context, placement)
            .build()

        // Holds the last ad, of either kind, that this call stored. Each close handler compares
        // its own slot against it.
        var loadedAd: Any? = null

        // Create DorvaDorAdLoader with listener for mediation
        val adLoader = DorvaDorAdLoader
            .builder()
            .withAdsListener(object : MediationAdListener() {

                // super is called first, then the slot is overwritten whichever method filled it
                // before.
                override fun onAppOpenAdLoaded(ad: MediationAppOpenAd) {
                    super.onAppOpenAdLoaded(ad)
                    mediationAppopenAd = ad
                    loadedAd = ad
                    UnityPlayer.UnitySendMessage(unityGameObjectName, unityCallbackMethod, "AdLoaded")
                }

                // This shares mediationInterstitialAd with loadInterstitialAd. Its events reach
                // this loader's interstitial listener, whose close clears the slot.
                override fun onInterstitialAdLoaded(ad: MediationInterstitialAd) {
                    super.onInterstitialAdLoaded(ad)
                    mediationInterstitialAd = ad
                    loadedAd = ad

                    UnityPlayer.UnitySendMessage(
                        unityGameObjectName, unityCallbackMethod, "AdLoaded"
                    )
                }


                override fun onFailure(adError: AdError) {
                    UnityPlayer.UnitySendMessage(
                        unityGameObjectName,
                        unityCallbackMethod,
                        "AdFailed:$adError"
                    )
                }

            })
            .withInterstitialAdEventsListener(object : InterstitialAdEventsListener {
                // Mirrors the interstitial listener of loadInterstitialAd, so an interstitial from
                // this call reports the same strings.
                override fun onAdClicked() {
                    UnityPlayer.UnitySendMessage(unityGameObjectName, unityCallbackMethod, "AdClicked")
                }

                override fun onAdClosed() {
                    if (mediationInterstitialAd === loadedAd) mediationInterstitialAd = null
                    UnityPlayer.UnitySendMessage(unityGameObjectName, unityCallbackMethod, "AdClosed")
                }

                override fun onAdImpression() {
                    UnityPlayer.UnitySendMessage(unityGameObjectName, unityCallbackMethod, "AdImpression")
                }

                override fun onAdOpened() {
                    UnityPlayer.UnitySendMessage(unityGameObjectName, unityCallbackMethod, "AdOpened")
                }

                override fun onAdRevenuePaid(revenue: Double, adUnitId: String, network: String) {
                    val data = "AdRevenuePaid|$revenue|$adUnitId|$network"
                    UnityPlayer.UnitySendMessage(unityGameObjectName, unityCallbackMethod, data)
                }
            })
            .withAppOpenAdEventsListener(object : AppOpenAdEventsListener {
                override fun onAdClicked() {
                    UnityPlayer.UnitySendMessage(
                        unityGameObjectName,
                        unityCallbackMethod,
                        "AdClicked"
                    )
                }

                override fun onAdClosed() {
                    // Cleared only while the slot holds this call's ad, so an app-open ad loaded
                    // since by loadAppopenAd stays.
                    if (mediationAppopenAd === loadedAd) mediationAppopenAd = null
                    UnityPlayer.UnitySendMessage(
                        unityGameObjectName,
                        unityCallbackMethod,
                        "AdClosed"
                    )
                }

                override fun onAdImpression() {
                    UnityPlayer.UnitySendMessage(
                        unityGameObjectName,
                        unityCallbackMethod,
                        "AdImpression"
                    )
                }

                override fun onAdOpened() {
                    UnityPlayer.UnitySendMessage(
                        unityGameObjectName,
                        unityCallbackMethod,
                        "AdOpened"
                    )
                }

                override fun onAdRevenuePaid(revenue: Double, adUnitId: String, network: String) {
                    val data = "AdRevenuePaid|$revenue|$adUnitId|$network"
                    UnityPlayer.UnitySendMessage(unityGameObjectName, unityCallbackMethod, data)
                }

                // This failure comes from the app-open events listener and its error may be null.
                // Unity then receives AdFailed:null, with the same prefix as a load failure.
                override fun onFailure(adError: AdError?) {
                    UnityPlayer.UnitySendMessage(
                        unityGameObjectName,
                        unityCallbackMethod,
                        "AdFailed:$adError"
                    )
                }

            })

            // Build the loader
            .build()

        // Load the ad
        adLoader.loadAd(requestConfig)

    }

    /**
     * The match ignores case: bottom_left and Bottom_Left both select BOTTOM_LEFT. Kotlin's
     * uppercase() is locale-invariant, so device locales with special casing rules do not break
     * the match. Any unknown text falls back to BOTTOM_CENTER instead of failing.
     */
    private fun parseBannerPosition(position: String): BannerPosition {
        return when (position.uppercase()) {
            "TOP_LEFT" -> BannerPosition.TOP_LEFT
            "TOP_CENTER" -> BannerPosition.TOP_CENTER
            "TOP_RIGHT" -> BannerPosition.TOP_RIGHT
            "BOTTOM_LEFT" -> BannerPosition.BOTTOM_LEFT
            "BOTTOM_CENTER" -> BannerPosition.BOTTOM_CENTER
            "BOTTOM_RIGHT" -> BannerPosition.BOTTOM_RIGHT
            else -> BannerPosition.BOTTOM_CENTER
        }
    }

    /**
     * Shows the stored app-open ad on the UI thread, or answers AdNotLoaded or ContextNotActivity.
     * No success message is sent here. Display events reach the GameObject and method given to the
     * load call, which may differ from the ones passed here.
     */
    @JvmStatic
    fun showAppopenAd(
        context: Context, unityGameObjectName: String, unityCallbackMethod: String
    ) {
        if (mediationAppopenAd != null) {
            if (context is Activity) {
                context.runOnUiThread {
                    // The null check above runs on the calling thread, but this runnable runs
                    // later on the UI thread. A close event in between can null the slot, so ?.
                    // is needed here and the call may then do nothing.
                    mediationAppopenAd?.showAd(context)
                }
            } else {
                // The slot is left filled, so a later call with an Activity can still show the ad.
                UnityPlayer.UnitySendMessage(
                    unityGameObjectName, unityCallbackMethod, "ContextNotActivity"
                )
            }
        } else {
            UnityPlayer.UnitySendMessage(
                unityGameObjectName, unityCallbackMethod, "AdNotLoaded"
            )
        }
    }

    /**
     * Adds the stored banner's view to the custom activity at the parsed position. AdNotAvailable
     * means nothing is loaded for placement. The same AdFailed text is sent either when the
     * context is not a CustomUnityPlayerActivity or when the ad has no view.
     */
    @JvmStatic
    fun showBannerAd(
        context: Context,
        placement: String,
        position: String,
        unityGameObjectName: String,
        unityCallbackMethod: String
    ) {
        val ad = bannerAdMap[placement]
        if (ad == null) {
            UnityPlayer.UnitySendMessage(
                unityGameObjectName, unityCallbackMethod, "AdNotAvailable"
            )
            return
        }

        // The view is read on the calling thread and handed to the UI-thread runnable. The map is
        // not consulted again there.
        val adView = ad.view
        if (context is CustomUnityPlayerActivity && adView != null) {
            context.runOnUiThread {
                // Parsed inside the runnable. An unknown position string places the banner at
                // BOTTOM_CENTER.
                val pos = parseBannerPosition(position)
                context.addBannerView(
                    adView,
                    pos
                    , placement
                )
                // Sent on the UI thread after addBannerView returns.
                UnityPlayer.UnitySendMessage(
                    unityGameObjectName, unityCallbackMethod, "AdShown"
                )
            }
        } else {
            UnityPlayer.UnitySendMessage(
                unityGameObjectName, unityCallbackMethod, "AdFailed: context is not activity"
            )
        }

    }

    /**
     * Tries the interstitial slot first and the RI slot only if the first yields nothing. Example:
     * with both filled, the interstitial is shown and the rewarded ad stays for a later call.
     * AdNotLoaded is sent only when both slots are empty.
     */
    @JvmStatic
    fun showInterstitialAd(
        context: Context, unityGameObjectName: String, unityCallbackMethod: String
    ) {
        if (mediationInterstitialAd == null && mediationInterstitialAdRI == null) {
            UnityPlayer.UnitySendMessage(
                unityGameObjectName, unityCallbackMethod, "AdNotLoaded"
            )
            return
        }

        if (context is Activity) {
            // The slots are read again inside the runnable. If close events clear both in between,
            // nothing is shown and Unity gets no message.
            context.runOnUiThread {
                // The elvis branch runs when the first let yields null, which includes the case of
                // an empty interstitial slot.
                mediationInterstitialAd?.let {
                    it.showAd(context)
                } ?: mediationInterstitialAdRI?.let {
                    it.showAd(context)
                }
            }
        } else {
            UnityPlayer.UnitySendMessage(
                unityGameObjectName, unityCallbackMethod, "ContextNotActivity"
            )
        }
    }


    /**
     * Uses the same order as showInterstitialAd on this method's own pair: the interstitial first,
     * then the rewarded ad. Ads loaded by loadInterstitialAd are never shown here.
     */
    @JvmStatic
    fun showInterstitialAppopenAd(
        context: Context, unityGameObjectName: String, unityCallbackMethod: String
    ) {
        if (mediationInterstitialAppopenAd == null && mediationInterstitialAppopenAdRI == null) {
            UnityPlayer.UnitySendMessage(
                unityGameObjectName, unityCallbackMethod, "AdNotLoaded"
            )
            return
        }

        if (context is Activity) {
            // Both slots are read again on the UI thread, because a close may have emptied them
            // after the check above.
            context.runOnUiThread {
                mediationInterstitialAppopenAd?.let {
                    it.showAd(context)
                } ?: mediationInterstitialAppopenAdRI?.let {
                    it.showAd(context)
                }
            }
        } else {
            UnityPlayer.UnitySendMessage(
                unityGameObjectName, unityCallbackMethod, "ContextNotActivity"
            )
        }
    }

    /**
     * Uses the same order on the slots of loadInterstitialRewardedAd: the interstitial first, then
     * the rewarded ad in the RI slot.
     */
    @JvmStatic
    fun showInterstitialRewardedAd(
        context: Context, unityGameObjectName: String, unityCallbackMethod: String
    ) {
        if (mediationInterstitialRewardedAd == null && mediationInterstitialRewardedAdRI == null) {
            UnityPlayer.UnitySendMessage(
                unityGameObjectName, unityCallbackMethod, "AdNotLoaded"
            )
            return
        }

        if (context is Activity) {
            // The slots are read again here, so an ad closed in the meantime is skipped rather
            // than shown.
            context.runOnUiThread {
                mediationInterstitialRewardedAd?.let {
                    it.showAd(context)
                } ?: mediationInterstitialRewardedAdRI?.let {
                    it.showAd(context)
                }
            }
        } else {
            UnityPlayer.UnitySendMessage(
                unityGameObjectName, unityCallbackMethod, "ContextNotActivity"
            )
        }
    }


    /**
     * Reads only mediationRewardedAd. Rewarded ads delivered to the mixed loaders sit in RI slots
     * and are not seen here.
     */
    @JvmStatic
    fun showRewardedAd(
        context: Context, unityGameObjectName: String, unityCallbackMethod: String
    ) {
        if (mediationRewardedAd != null) {
            if (context is Activity) {
                context.runOnUiThread {
                    // The safe call is needed again, since a reward or close can empty the slot
                    // between the check and this runnable.
                    mediationRewardedAd?.showAd(context)
                }
            } else {
                UnityPlayer.UnitySendMessage(
                    unityGameObjectName, unityCallbackMethod, "ContextNotActivity"
                )
            }
        } else {
            UnityPlayer.UnitySendMessage(
                unityGameObjectName, unityCallbackMethod, "AdNotLoaded"
            )
        }
    }

    /**
     * Prefers the interstitial slot over the app-open slot and, unlike the other show methods,
     * reports which kind it showed. Either slot may have been filled by loadUnifiedAoiAd or by the
     * single-kind loader that shares it. Example: with both filled, the interstitial is shown and
     * InterstitialAdShown is sent, while the app-open ad stays for later. RI slots are not
     * checked.
     */
    @JvmStatic
    fun showUnifiedAoiAd(
        context: Context, unityGameObjectName: String, unityCallbackMethod: String
    ) {
        if (mediationInterstitialAd != null || mediationAppopenAd != null) {
            if (context is Activity) {
                context.runOnUiThread {
                    mediationInterstitialAd?.let {
                        it.showAd(context)
                        // Sent to this call's GameObject and method right after showAd is called,
                        // on the UI thread.
                        UnityPlayer.UnitySendMessage(
                            unityGameObjectName, unityCallbackMethod, "InterstitialAdShown"
                        )
                    } ?: mediationAppopenAd?.let {
                        // Reached when the interstitial slot is empty by the time the runnable
                        // runs, even if it was filled at the check above.
                        it.showAd(context)
                        UnityPlayer.UnitySendMessage(
                            unityGameObjectName, unityCallbackMethod, "AppOpenAdShown"
                        )
                    }
                }
            } else {
                UnityPlayer.UnitySendMessage(
                    unityGameObjectName, unityCallbackMethod, "ContextNotActivity"
                )
            }
        } else {
            UnityPlayer.UnitySendMessage(
                unityGameObjectName, unityCallbackMethod, "AdNotLoaded"
            )
        }
    }
}
