/*
 * Drives Bridge's static entry points the way a Unity game calls them and checks the messages that
 * UnityConsole collects for each callback method name. start() serves the unity configuration,
 * installs a new DorvaDorMediationManager, starts listening, builds a CustomUnityPlayerActivity
 * and waits for the OnInit reply, so every test starts with an initialized SDK. fullScreen runs
 * the sequence shared by full-screen formats: a show before any load, then a load, a wait for
 * AdLoaded, a show, and a wait for the final message.
 */
package com.dorvador.sdk.mediation.unitybridge

import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout
import com.dorvador.sdk.mediation.DorvaDor
import com.dorvador.sdk.mediation.DorvaDorMediationManager
import com.dorvador.sdk.mediation.MediationAdapterFactory
import com.dorvador.stub.ConfigServer
import com.dorvador.stub.UnityConsole
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Calls Bridge as Unity's game does and checks the messages that reach Unity, in order. */
@RunWith(RobolectricTestRunner::class)
class BridgeTest {
    /**
     * Name of the game object that every message is addressed to.
     */
    private val game = "Game"
    private lateinit var activity: CustomUnityPlayerActivity

    @Before
    fun start() {
        ConfigServer.useConfig("unity")
        DorvaDor.manager = DorvaDorMediationManager(MediationAdapterFactory)
        UnityConsole.listen()
        activity = Robolectric.buildActivity(CustomUnityPlayerActivity::class.java).setup().get()
        Bridge.initializeSdk(activity, game, "OnInit")
        UnityConsole.await("OnInit", "]")
    }

    private fun fullScreen(
        placement: String, last: String,
        load: (Context, String, String, String) -> Unit,
        show: (Context, String, String) -> Unit
    ): List<String> {
        // A show before any load sends AdNotLoaded, which is why each full-screen list starts with
        // it.
        show(activity, game, "On$placement")
        load(activity, placement, game, "On$placement")
        UnityConsole.await("On$placement", "AdLoaded")
        show(activity, game, "On$placement")
        // Returns every message received for the method once one containing last has arrived.
        return UnityConsole.await("On$placement", last)
    }

    @Test
    fun initializeSdkSendsTheAdapterStatusList() {
        // The statuses arrive as a single message holding the list in string form.
        assertEquals(listOf("[{adapterName=ADMOB, status=READY}, {adapterName=GAM, status=READY}]"), UnityConsole.received("OnInit"))
    }

    @Test
    fun bannerShowsAtItsAnchorAndIsGoneAfterDestroy() {
        // A banner shown before loading answers AdNotAvailable, not the AdNotLoaded used by
        // full-screen formats.
        Bridge.showBannerAd(activity, "MainBanner", "top_right", game, "OnBanner")
        Bridge.loadBannerAd(activity, "MainBanner", game, "OnBanner", "top_right")
        UnityConsole.await("OnBanner", "AdLoaded")
        assertTrue(Bridge.isBannerAdAvailable("MainBanner"))
        Bridge.showBannerAd(activity, "MainBanner", "top_right", game, "OnBanner")
        assertEquals(
            listOf("AdNotAvailable", "AdLoaded", "AdImpression", "AdRevenuePaid|0.012|unity-banner|ADMOB", "AdShown"),
            UnityConsole.await("OnBanner", "AdShown")
        )
        val content = activity.findViewById<FrameLayout>(android.R.id.content)!!
        // The content frame holds the activity's own child plus the banner at index 1. "top_right"
        // becomes TOP or END gravity.
        assertEquals(2, content.childCount)
        assertEquals(Gravity.TOP or Gravity.END, (content.getChildAt(1).layoutParams as FrameLayout.LayoutParams).gravity)
        Bridge.destroyBannerAd(activity, "MainBanner")
        assertFalse(Bridge.isBannerAdAvailable("MainBanner"))
        // Destroying the banner takes its view out of the content frame and makes it unavailable.
        assertEquals(1, content.childCount)
    }

    @Test
    fun destroyAllBannerAdsRemovesEveryBanner() {
        Bridge.loadBannerAd(activity, "MainBanner", game, "OnBanner", "bottom_center")
        UnityConsole.await("OnBanner", "AdLoaded")
        Bridge.showBannerAd(activity, "MainBanner", "bottom_center", game, "OnBanner")
        // Destroys banners without naming a placement, leaving only the activity's own child.
        Bridge.destroyAllBannerAds(activity)
        assertFalse(Bridge.isBannerAdAvailable("MainBanner"))
        assertEquals(1, activity.findViewById<FrameLayout>(android.R.id.content)!!.childCount)
    }

    @Test
    fun interstitial() {
        assertEquals(
            listOf("AdNotLoaded", "AdLoaded", "AdOpened", "AdImpression", "AdRevenuePaid|0.018|unity-interstitial|ADMOB", "AdClicked", "AdClosed"),
            fullScreen("LevelEnd", "AdClosed", Bridge::loadInterstitialAd, Bridge::showInterstitialAd)
        )
    }

    @Test
    fun interstitialAppopen() {
        assertEquals(
            listOf("AdNotLoaded", "AdLoaded", "AdOpened", "AdImpression", "AdRevenuePaid|0.028|/unity/interstitial-at-start|GAM", "AdClicked", "AdClosed"),
            fullScreen("GameStart", "AdClosed", Bridge::loadInterstitialAppopenAd, Bridge::showInterstitialAppopenAd)
        )
    }

    @Test
    fun interstitialRewarded() {
        assertEquals(
            listOf("AdNotLoaded", "AdLoaded", "AdOpened", "AdImpression", "AdRevenuePaid|0.027|unity-rewarded-interstitial|ADMOB",
                "AdClicked", "RewardEarned:10", "AdClosed", "VideoComplete"),
            fullScreen("BonusRound", "VideoComplete", Bridge::loadInterstitialRewardedAd, Bridge::showInterstitialRewardedAd)
        )
    }

    @Test
    fun rewarded() {
        assertEquals(
            listOf("AdNotLoaded", "AdLoaded", "VideoStart", "AdImpression", "AdRevenuePaid|0.014|unity-rewarded|ADMOB",
                "AdClicked", "RewardEarned:10", "VideoClosed", "VideoComplete"),
            fullScreen("ExtraLife", "VideoComplete", Bridge::loadRewardedAd, Bridge::showRewardedAd)
        )
    }

    @Test
    fun appopen() {
        // For app open, AdOpened comes last, after AdClosed.
        assertEquals(
            listOf("AdNotLoaded", "AdLoaded", "AdImpression", "AdRevenuePaid|0.013|unity-appopen|ADMOB", "AdClicked", "AdClosed", "AdOpened"),
            fullScreen("Resume", "AdOpened", Bridge::loadAppopenAd, Bridge::showAppopenAd)
        )
    }

    @Test
    fun unifiedAoi() {
        // The unified aoi flow ends with AppOpenAdShown, so that is the message awaited.
        assertEquals(
            listOf("AdNotLoaded", "AdLoaded", "AdOpened", "AdImpression", "AdRevenuePaid|0.018|/unity/unified-aoi|GAM", "AdClicked", "AdClosed", "AppOpenAdShown"),
            fullScreen("Pause", "AppOpenAdShown", Bridge::loadUnifiedAoiAd, Bridge::showUnifiedAoiAd)
        )
    }

    @Test
    fun unifiedInterstitialSendsItsEventsAndIsShownOnce() {
        // The same unified call on LevelEnd is filled by an interstitial, so it ends with
        // InterstitialAdShown. Its second show answers AdNotLoaded, because the ad is shown only
        // once.
        Bridge.loadUnifiedAoiAd(activity, "LevelEnd", game, "OnUnifiedInterstitial")
        UnityConsole.await("OnUnifiedInterstitial", "AdLoaded")
        Bridge.showUnifiedAoiAd(activity, game, "OnUnifiedInterstitial")
        Bridge.showUnifiedAoiAd(activity, game, "OnUnifiedInterstitial")
        assertEquals(
            listOf("AdLoaded", "AdOpened", "AdImpression", "AdRevenuePaid|0.018|unity-interstitial|ADMOB", "AdClicked", "AdClosed",
                "InterstitialAdShown", "AdNotLoaded"),
            UnityConsole.await("OnUnifiedInterstitial", "AdNotLoaded")
        )
    }

    @Test
    fun anOldAdsCloseLeavesTheNewerAdInTheSlot() {
        Bridge.loadRewardedAd(activity, "ExtraLife", game, "OnOld")
        UnityConsole.await("OnOld", "AdLoaded")
        // Keeps the first ad's listener, the single entry in listenersMap, before a second load on
        // the same placement.
        val old = DorvaDor.manager.listenersMap.values.single().rewardedAdEventsListener!!
        Bridge.loadRewardedAd(activity, "ExtraLife", game, "OnNew")
        UnityConsole.await("OnNew", "AdLoaded")
        // the old ad, on screen all along, is closed only now
        old.onVideoClosed()
        old.onVideoComplete()
        Bridge.showRewardedAd(activity, game, "OnNew")
        assertEquals("VideoStart", UnityConsole.await("OnNew", "VideoComplete")[1])
    }

    @Test
    fun harmlessMistakesAnswerAsWritten() {
        Bridge.loadRewardedAd(activity, "ExtraLife", game, "OnMistake")
        UnityConsole.await("OnMistake", "AdLoaded")
        // Showing from the application context answers ContextNotActivity, and an unknown
        // placement answers AdFailed with code 2.
        Bridge.showRewardedAd(RuntimeEnvironment.getApplication(), game, "OnMistake")
        Bridge.loadInterstitialAd(activity, "NoSuchPlacement", game, "OnMistake")
        assertEquals(
            listOf("AdLoaded", "ContextNotActivity", "AdFailed:AdError(code=2, message=Placement not found)"),
            UnityConsole.await("OnMistake", "Placement not found)")
        )
        // The rewarded ad stays loaded after the failed show, so a show from the activity still
        // runs through to VideoComplete.
        Bridge.showRewardedAd(activity, game, "OnMistake")
        UnityConsole.await("OnMistake", "VideoComplete")
    }
}
