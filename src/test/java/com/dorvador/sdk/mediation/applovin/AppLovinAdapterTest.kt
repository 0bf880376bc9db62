/*
 * Runs SDK.APPLOVIN banner, interstitial and rewarded placements end to end. It checks listener
 * sequences, the AD_ECPM log line, the cache refill after a rewarded close, and the errors logged
 * when an ad that is not ready is shown. Revenue is reported unscaled, since APPLOVIN's revenue
 * per impression equals the value given.
 */
package com.dorvador.sdk.mediation.applovin

import android.app.Activity
import android.view.ViewGroup
import com.dorvador.sdk.mediation.AdLogger
import com.dorvador.sdk.mediation.AdapterStatus
import com.dorvador.sdk.mediation.DorvaDor
import com.dorvador.sdk.mediation.MediationBannerAd
import com.dorvador.sdk.mediation.MediationInterstitialAd
import com.dorvador.sdk.mediation.MediationRewardedAd
import com.dorvador.sdk.mediation.Recorder
import com.dorvador.sdk.mediation.startSdk
import com.dorvador.sdk.mediation.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/** SDK.APPLOVIN through DorvaDor's load path on the placements of stubs/data/applovin_ironsource.json. */
@RunWith(RobolectricTestRunner::class)
class AppLovinAdapterTest {
    /**
     * Loads and shows use this activity as their context.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * True when a single log line contains all the given fragments.
     */
    private fun logged(vararg text: String) = ShadowLog.getLogsForTag(AdLogger.TAG).any { l -> text.all { it in l.msg } }

    @Test
    fun bannerLoadsAndForwardsDisplayAndClick() {
        assertTrue(AdapterStatus("APPLOVIN", "READY") in startSdk("applovin_ironsource"))
        val rec = Recorder().loadAndWait("al_banner", activity)
        val view = (rec.ad as MediationBannerAd).view as ViewGroup
        activity.setContentView(view)
        waitFor { "impression" in rec.events }
        // The banner's clickable part is its first child, not the view handed to the app.
        view.getChildAt(0).performClick()

        assertEquals(listOf("loaded:banner", "impression", "revenue:0.009|al-banner|APPLOVIN", "clicked"), rec.events)
        // The load also logs an AD_ECPM line for the placement.
        assertTrue(logged("event=AD_ECPM", "placement=al_banner "))
    }

    @Test
    fun interstitialShowsThenReports107WhenNotReady() {
        startSdk("applovin_ironsource")
        val rec = Recorder().loadAndWait("al_interstitial", activity)
        val ad = rec.ad as MediationInterstitialAd
        ad.showAd(activity)
        waitFor { "closed" in rec.events }
        assertEquals(
            listOf("loaded:interstitial", "impression", "revenue:0.015|al-interstitial|APPLOVIN", "clicked", "closed"),
            rec.events
        )

        // After its close, the ad is not ready, so showing it again logs error 107 instead of
        // reporting events.
        ad.showAd(activity) // the shown ad is no longer ready
        assertTrue(logged("AdError(code=107"))
    }

    @Test
    fun destroyedInterstitialIsReleasedWithoutAClose() {
        startSdk("applovin_ironsource")
        val rec = Recorder().loadAndWait("al_interstitial", activity)
        val ad = rec.ad as MediationInterstitialAd
        // After destroy, the ad reports no close and cannot be shown again.
        ad.destroy()
        ad.showAd(activity)
        assertTrue(logged("AdError(code=107"))
        assertEquals(listOf("loaded:interstitial"), rec.events)
    }

    @Test
    fun rewardedShowsRefillsCacheOnCloseAndReports207WhenNotReady() {
        startSdk("applovin_ironsource")
        val rec = Recorder().loadAndWait("al_rewarded", activity)
        val ad = rec.ad as MediationRewardedAd
        ad.showAd(activity)
        waitFor { "videoClosed" in rec.events }
        // Unlike the interstitial, the click here is reported before the revenue.
        assertEquals(
            listOf("loaded:rewarded", "impression", "clicked", "revenue:0.011|al-rewarded|APPLOVIN", "reward:10", "videoClosed"),
            rec.events
        )
        // The impression hook skips AppLovin; only the close hook loads the placement again.
        val manager = DorvaDor.manager
        // Blocks until the placement has a cached ad again, which only the close refill provides.
        waitFor { manager.doesAdExistsInCache(manager.findPlacementById(manager.adConfiguration!!, "al_rewarded")!!) }

        ad.showAd(activity)
        // The rewarded format logs 207 for a show when the ad is not ready.
        assertTrue(logged("AdError(code=207")) // the issue says 107; AppLovinRewardedAd reports 207
    }
}
