/*
 * Runs the IRONSOURCE adapter through DorvaDor's load path with the applovin_ironsource
 * configuration; start() asserts that the adapter is READY before every test. Tests load
 * placements with Recorder.loadAndWait and the activity, then drive the ad's view or show call and
 * compare the recorded events. Banner refresh and the fallback from a blank unit are checked by
 * counting AdLogger lines. The revenue values expected in events are the configured amount divided
 * by 1000.
 */
package com.dorvador.sdk.mediation.ironsource

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.AdLogger
import com.dorvador.sdk.mediation.AdapterStatus
import com.dorvador.sdk.mediation.DorvaDor
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationBannerAd
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationInterstitialAd
import com.dorvador.sdk.mediation.MediationNativeAd
import com.dorvador.sdk.mediation.MediationRewardedAd
import com.dorvador.sdk.mediation.Placement
import com.dorvador.sdk.mediation.Recorder
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.startSdk
import com.dorvador.sdk.mediation.waitFor
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** SDK.IRONSOURCE (LevelPlay) through DorvaDor's load path on the placements of stubs/data/applovin_ironsource.json. */
@RunWith(RobolectricTestRunner::class)
class IronSourceAdapterTest {
    /**
     * JUnit creates a new test instance for every test, so each test gets its own activity.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Counts AdLogger lines that contain every given substring.
     */
    private fun logs(vararg text: String) = ShadowLog.getLogsForTag(AdLogger.TAG).count { l -> text.all { it in l.msg } }

    @Before
    fun start() {
        assertTrue(AdapterStatus("IRONSOURCE", "READY") in startSdk("applovin_ironsource"))
    }

    @Test
    fun bannerLoadsAndForwardsDisplayAndClick() {
        val rec = Recorder().loadAndWait("is_banner", activity)
        val view = (rec.ad as MediationBannerAd).view as ViewGroup
        activity.setContentView(view)
        // The click waits for the impression, because the expected order puts impression before
        // clicked.
        waitFor { "impression" in rec.events }
        // The banner view is a container, so the click goes to its first child.
        view.getChildAt(0).performClick()

        // The expected string uses Kotlin's Double formatting of 0.009 / 1000, that is 9.0E-6, so
        // it must be built the same way as the adapter's value.
        assertEquals(listOf("loaded:banner", "impression", "revenue:${0.009 / 1000}|is-banner|IRONSOURCE", "clicked"), rec.events)
    }

    @Test
    fun bannerRefreshFollowsTheConfig() {
        Recorder().loadAndWait("is_banner", activity)
        Recorder().loadAndWait("is_banner_no_refresh", activity)
        // Advances the main looper by 61 seconds, long enough for is_banner to refresh once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))

        // is_banner logs AD_ECPM twice, for its first load and one refresh. The trailing space
        // keeps it from also counting is_banner_no_refresh, which logs only once.
        assertEquals(2, logs("event=AD_ECPM", "placement=is_banner "))
        assertEquals(1, logs("event=AD_ECPM", "placement=is_banner_no_refresh "))
    }

    @Test
    fun interstitialShowsFromActivityOnly() {
        val rec = Recorder().loadAndWait("is_interstitial", activity)
        val ad = rec.ad as MediationInterstitialAd
        // Showing from the application context logs code 101 once and records no event.
        ad.showAd(RuntimeEnvironment.getApplication())
        assertEquals(1, logs("AdError(code=101"))
        ad.showAd(activity)
        waitFor { "closed" in rec.events }

        assertEquals(
            listOf("loaded:interstitial", "impression", "revenue:${0.015 / 1000}|is-interstitial|IRONSOURCE", "clicked", "closed"),
            rec.events
        )
    }

    @Test
    fun rewardedShowsAndRefillsCacheOnImpression() {
        val rec = Recorder().loadAndWait("is_rewarded", activity)
        (rec.ad as MediationRewardedAd).showAd(activity)
        waitFor { "videoComplete" in rec.events }

        // As written, LevelPlay's click and close are not forwarded for rewarded ads.
        assertEquals(
            listOf("loaded:rewarded", "impression", "videoStart", "revenue:${0.011 / 1000}|is-rewarded|IRONSOURCE", "reward:10", "videoComplete"),
            rec.events
        )
        val manager = DorvaDor.manager
        // After the impression, the manager refills its cache for is_rewarded, and the test waits
        // until an ad is present. The !! calls throw if the configuration or placement is missing.
        waitFor { manager.doesAdExistsInCache(manager.findPlacementById(manager.adConfiguration!!, "is_rewarded")!!) }
    }

    @Test
    fun nativeLoadsAndForwardsImpressionAndClick() {
        val rec = Recorder().loadAndWait("is_native", activity)
        val ad = rec.ad as IronSourceNativeAd
        activity.setContentView(ad.nativeAdLayout)
        waitFor { "impression" in rec.events }
        ad.nativeAdLayout.performClick()

        assertEquals("Ad for is-native", ad.headLine)
        assertEquals(listOf("loaded:native", "impression", "revenue:${0.009 / 1000}|is-native|IRONSOURCE", "clicked"), rec.events)
    }

    @Test
    fun nativeWithoutAnIconHasNoImageOrLogo() {
        // The ad is built but never loaded, so it has no icon to draw an image URL or logo from.
        val configuration = MediationAdConfiguration("req", Placement("is_native", emptyList()), SDK.IRONSOURCE, activity, "is-native")
        val notLoaded = IronSourceNativeAd(configuration, object : MediationAdLoadCallback<MediationNativeAd, MediationCallback> {
            override fun onSuccess(ad: MediationNativeAd): MediationCallback? = null
            override fun onFailure(adError: AdError?) {}
        })
        assertNull(notLoaded.imageURL)
        assertNull(notLoaded.logo)
    }

    @Test
    fun blankAdUnitFailsOverToTheNextNetwork() {
        // The blank ad unit fails with code 1001, logged once, and the placement's next network
        // loads the interstitial, so the ad reports APPLOVIN as its sdk.
        val rec = Recorder().loadAndWait("blank_then_al", activity)

        assertEquals(listOf("loaded:interstitial"), rec.events)
        assertEquals(SDK.APPLOVIN, (rec.ad as MediationInterstitialAd).sdk)
        assertEquals(1, logs("AdError(code=1001"))
    }
}
