/*
 * The start: plays Unity's part only. It starts the config server stand-in, creates the game's
 * CustomUnityPlayerActivity and calls unitybridge.Bridge as a game would, while the Unity player
 * stand-in prints each UnitySendMessage line as it comes. Run it with the README's start command.
 */
package com.dorvador.stub

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout
import com.dorvador.sdk.mediation.unitybridge.Bridge
import com.dorvador.sdk.mediation.unitybridge.CustomUnityPlayerActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Drives the bridge through each ad format in turn, pausing on UnityConsole.await, which idles the
 * main looper until the named callback method gets a message ending with the given text.
 * UnityConsole.listen runs before any Bridge call so that every line is kept. Each banner and
 * full-screen flow shows before loading, then loads, waits for AdLoaded, shows again and waits for
 * its final message.
 */
@RunWith(RobolectricTestRunner::class)
class UnityGameExample {
    private val game = "GameManager"

    @Test
    fun play() {
        ConfigServer.useConfig("unity")
        UnityConsole.listen()
        val activity = Robolectric.buildActivity(CustomUnityPlayerActivity::class.java).setup().get()

        Bridge.initializeSdk(activity, game, "OnSdkInitialized")
        UnityConsole.await("OnSdkInitialized", "]")

        println("-- banner")
        Bridge.showBannerAd(activity, "MainBanner", "top_left", game, "OnBanner")
        Bridge.loadBannerAd(activity, "MainBanner", game, "OnBanner", "bottom_center")
        UnityConsole.await("OnBanner", "AdLoaded")
        println("isBannerAdAvailable: ${Bridge.isBannerAdAvailable("MainBanner")}")
        Bridge.showBannerAd(activity, "MainBanner", "top_left", game, "OnBanner")
        UnityConsole.await("OnBanner", "AdShown")
        println("banner over the game: ${bannerAnchor(activity)}")
        Bridge.destroyBannerAd(activity, "MainBanner")
        println("after destroyBannerAd: available ${Bridge.isBannerAdAvailable("MainBanner")}, over the game: ${bannerAnchor(activity)}")
        Bridge.destroyAllBannerAds(activity)

        println("-- interstitial")
        fullScreen("LevelEnd", "OnInterstitial", "AdClosed", Bridge::loadInterstitialAd, Bridge::showInterstitialAd, activity)
        println("-- interstitial at app open")
        fullScreen("GameStart", "OnInterstitialAppopen", "AdClosed", Bridge::loadInterstitialAppopenAd, Bridge::showInterstitialAppopenAd, activity)
        println("-- rewarded interstitial")
        fullScreen("BonusRound", "OnInterstitialRewarded", "VideoComplete", Bridge::loadInterstitialRewardedAd, Bridge::showInterstitialRewardedAd, activity)
        println("-- rewarded")
        fullScreen("ExtraLife", "OnRewarded", "VideoComplete", Bridge::loadRewardedAd, Bridge::showRewardedAd, activity)
        println("-- app open")
        fullScreen("Resume", "OnAppopen", "AdClosed", Bridge::loadAppopenAd, Bridge::showAppopenAd, activity)
        println("-- unified app open / interstitial")
        fullScreen("Pause", "OnUnifiedAoi", "AdClosed", Bridge::loadUnifiedAoiAd, Bridge::showUnifiedAoiAd, activity)

        println("-- mistakes")
        Bridge.loadRewardedAd(activity, "ExtraLife", game, "OnMistake")
        UnityConsole.await("OnMistake", "AdLoaded")
        // Shows with the application context instead of the activity, and no answer to it is
        // awaited.
        Bridge.showRewardedAd(RuntimeEnvironment.getApplication(), game, "OnMistake")
        Bridge.loadInterstitialAd(activity, "NoSuchPlacement", game, "OnMistake")
        UnityConsole.await("OnMistake", "Placement not found)")
    }

    private fun fullScreen(
        placement: String, method: String, last: String,
        load: (Context, String, String, String) -> Unit,
        show: (Context, String, String) -> Unit,
        activity: Activity
    ) {
        show(activity, game, method)
        load(activity, placement, game, method)
        UnityConsole.await(method, "AdLoaded")
        show(activity, game, method)
        UnityConsole.await(method, last)
    }

    /** Where the banner stands over the game: the views after Unity's player in the content frame. */
    private fun bannerAnchor(activity: CustomUnityPlayerActivity): String {
        val content = activity.findViewById<FrameLayout>(android.R.id.content)!!
        val banner = (1 until content.childCount).map { content.getChildAt(it) }.firstOrNull() ?: return "none"
        val gravity = (banner.layoutParams as FrameLayout.LayoutParams).gravity
        val vertical = if (gravity and Gravity.VERTICAL_GRAVITY_MASK == Gravity.TOP) "top" else "bottom"
        val horizontal = when (gravity and Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) {
            Gravity.START -> "left"
            Gravity.END -> "right"
            else -> "center"
        }
        return "$vertical $horizontal"
    }

}
