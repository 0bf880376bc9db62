/*
 * Checks every LIFTOFF format through bidding placements, whose names end in _bid, and through
 * direct ones, then checks the failure codes of individual ad classes. start() starts
 * LiftoffBidServer before each test. The format test starts the SDK with liftoff_meta and loops
 * over formats. The failure tests construct ad classes with a hand-built configuration and gather
 * their answers in Answers. The test that points the bid URL property elsewhere calls
 * LiftoffBidServer.start() again in a finally block.
 */
package com.dorvador.sdk.mediation.liftoff

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import com.dorvador.sdk.mediation.Ad
import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.AdapterStatus
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationAppOpenAd
import com.dorvador.sdk.mediation.MediationBannerAd
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationInterstitialAd
import com.dorvador.sdk.mediation.MediationRewardedAd
import com.dorvador.sdk.mediation.Placement
import com.dorvador.sdk.mediation.Recorder
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.startSdk
import com.dorvador.sdk.mediation.waitFor
import com.dorvador.stub.ConfigServer
import com.dorvador.stub.LiftoffBidServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LiftoffAdapterTest {

    @Before
    fun start() {
        LiftoffBidServer.start()
    }

    @Test
    fun eachFormatLoadsAndShowsThroughTheBidAndDirectly() {
        val statuses = startSdk("liftoff_meta")
        // Passing statuses as the message prints the full status list if LIFTOFF is not READY.
        assertTrue(statuses.toString(), AdapterStatus("LIFTOFF", "READY") in statuses)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // App open and the unified aoi placement share one expected event order.
        val appOpen = listOf("loaded:appOpen", "opened", "impression", "clicked", "closed")
        val expected = mapOf(
            "banner" to listOf("loaded:banner", "impression", "clicked"),
            "interstitial" to listOf("loaded:interstitial", "opened", "impression", "clicked", "closed"),
            // as written: both the reward and the end of the ad are reported as onVideoComplete
            "rewarded" to listOf("loaded:rewarded", "videoStart", "impression", "clicked", "videoComplete", "videoComplete"),
            "app_open" to appOpen,
            "aoi" to appOpen
        )
        // 5 formats × 2 paths gives 10 loads. For example, app_open with bid true gives placement
        // "liftoff_app_open_bid".
        for ((format, events) in expected) for (bid in listOf(true, false)) {
            val placement = "liftoff_$format" + if (bid) "_bid" else ""
            val recorder = Recorder().loadAndWait(placement)
            val ad = recorder.ad as Ad
            // only the bid path sets a price, the stand-in's
            assertEquals(placement, if (bid) LiftoffBidServer.PRICE else null, ad.eCPM)
            when (ad) {
                is MediationBannerAd -> {
                    activity.setContentView(ad.view)
                    (ad.view as ViewGroup).getChildAt(0).performClick()
                }
                is MediationInterstitialAd -> ad.showAd(activity)
                is MediationRewardedAd -> ad.showAd(activity)
                is MediationAppOpenAd -> ad.showAd(activity)
            }
            // Waits for at least the expected count and then compares exactly, so any extra event
            // still fails the test.
            waitFor { recorder.events.size >= events.size }
            assertEquals(placement, events, recorder.events)
        }
    }

    /** Records the load answers' codes (0 for a success) and whether each came on the main looper. */
    private class Answers : MediationAdLoadCallback<Ad, MediationCallback> {
        /**
         * Holds 0 for each success and the error code for each failure, in arrival order.
         */
        val codes = mutableListOf<Int>()
        var offMain = false
        override fun onSuccess(ad: Ad): MediationCallback? = null.also { codes += 0 }
        override fun onFailure(adError: AdError?) {
            // Once one failure arrives off the main looper, offMain stays true.
            offMain = offMain || Looper.myLooper() != Looper.getMainLooper()
            codes += adError!!.code
        }
    }

    /**
     * Configuration for building LIFTOFF ad classes directly, with isHeadersBinding set.
     */
    private fun configuration(adUnitId: String) = MediationAdConfiguration(
        "req", Placement("p", emptyList()), SDK.LIFTOFF, RuntimeEnvironment.getApplication(), adUnitId,
        isHeadersBinding = true
    )

    @Test
    fun aFailedBidCallFailsTheLoadWith204OnTheMainLooper() {
        // Sets the bid URL to the liftoff/missing path under ConfigServer's base URL, so the bid
        // call fails.
        System.setProperty(LIFTOFF_BID_URL_PROPERTY, ConfigServer.start() + "liftoff/missing")
        val answers = Answers()
        try {
            LiftoffInterstitialAd(configuration("liftoff-interstitial"), answers).loadAd("token")
            waitFor { answers.codes.isNotEmpty() }
        } finally {
            LiftoffBidServer.start()
        }
        // The failed bid call produces a single answer with code 204, and offMain false shows it
        // was delivered on the main looper.
        assertEquals(listOf(204), answers.codes)
        assertEquals(false, answers.offMain)
    }

    @Test
    fun aLoadWithoutABidFailsWith206() {
        val answers = Answers()
        // the stand-in answers 204 No Content (no bid) to a request without a bidding token
        LiftoffBannerAd(configuration("liftoff-banner"), answers).loadAd("")
        LiftoffInterstitialAd(configuration("liftoff-interstitial"), answers).loadAd("")
        LiftoffRewardedAd(configuration("liftoff-rewarded"), answers).loadAd("")
        LiftoffAppOpenAd(configuration("liftoff-app_open"), answers).loadAd("")
        LiftoffUnifiedAoiAd(configuration("liftoff-aoi"), answers).loadAd("")
        waitFor { answers.codes.size == 5 }
        assertEquals(List(5) { 206 }, answers.codes)
    }
}
