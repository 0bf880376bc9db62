/*
 * Runs SDK.AMAZON and SDK.AMAZON_DIRECT placements end to end and checks listener sequences,
 * revenue and error codes. Loads use the activity as context and attach banners to it, so
 * impressions fire once the view is attached. Revenue amounts are eCPM divided by 1000, so each
 * expected value shows its price point: 0.00125 comes from 1.25.
 */
package com.dorvador.sdk.mediation.amazon

import android.app.Activity
import android.view.ViewGroup
import com.dorvador.sdk.mediation.Ad
import com.dorvador.sdk.mediation.AdLogger
import com.dorvador.sdk.mediation.AdapterStatus
import com.dorvador.sdk.mediation.MediationBannerAd
import com.dorvador.sdk.mediation.MediationInterstitialAd
import com.dorvador.sdk.mediation.MediationRewardedAd
import com.dorvador.sdk.mediation.Recorder
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.startSdk
import com.dorvador.sdk.mediation.waitFor
import com.dorvador.stub.ConfigServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/**
 * SDK.AMAZON and SDK.AMAZON_DIRECT through DorvaDor's load path on the placements of
 * stubs/data/amazon.json, with the eCPMs of stubs/data/price_points.json (revenue = eCPM / 1000).
 */
@RunWith(RobolectricTestRunner::class)
class AmazonAdapterTest {
    /**
     * Every load and show in this class uses this started activity as its context.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * True when a single log line contains all the given fragments.
     */
    private fun logged(vararg text: String) = ShadowLog.getLogsForTag(AdLogger.TAG).any { l -> text.all { it in l.msg } }

    /** Loads a banner placement, shows it in the activity and clicks the view [clicked] picks. */
    private fun showBanner(placement: String, clicked: (ViewGroup) -> android.view.View = { it }): Recorder {
        // The activity is passed as context so ad formats that need an Activity can load.
        val rec = Recorder().loadAndWait(placement, activity)
        val view = (rec.ad as MediationBannerAd).view as ViewGroup
        // Attaching the view is what lets the impression fire; the click follows only after it.
        activity.setContentView(view)
        waitFor { "impression" in rec.events }
        // The default clicks the banner's root; APS banners take the click on their first child.
        clicked(view).performClick()
        return rec
    }

    /** Loads a full-screen placement, shows it and waits for [last]. */
    private fun showFullScreen(placement: String, last: String): List<String> {
        val rec = Recorder().loadAndWait(placement, activity)
        (rec.ad as? MediationInterstitialAd)?.showAd(activity) ?: (rec.ad as MediationRewardedAd).showAd(activity)
        waitFor { last in rec.events }
        return rec.events
    }

    @Test
    fun eCPMComesFromTheServedPricePoints() {
        startSdk("amazon")
        // Starting the SDK also fetches a price-points file under /amazon/ ending in _amzpp.txt.
        assertTrue(ConfigServer.requests.any { it.startsWith("GET /amazon/") && it.endsWith("_amzpp.txt") })
        // eCPM 1.25 is the value that gives the 0.00125 revenue in the banner check below.
        assertEquals(1.25, (Recorder().loadAndWait("amz_banner", activity).ad as Ad).eCPM)
        // A bid whose price point the file does not name has no eCPM.
        assertNull((Recorder().loadAndWait("amz_unpriced", activity).ad as Ad).eCPM)
    }

    @Test
    fun amazonBidsLoadAndShowThroughAdManager() {
        assertTrue(AdapterStatus("AMAZON", "READY") in startSdk("amazon"))
        // A banner reports no open or close; the impression comes before revenue, and the click
        // comes last.
        assertEquals(
            listOf("loaded:banner", "impression", "revenue:0.00125|gam-amz-banner|AMAZON", "clicked"),
            showBanner("amz_banner").events
        )
        assertEquals(
            listOf("loaded:interstitial", "opened", "impression", "revenue:0.0025|gam-amz-interstitial|AMAZON", "clicked", "closed"),
            showFullScreen("amz_interstitial", "closed")
        )
        // maxAdDuration > 0 picks the video interstitial, which credits revenue to the slot id.
        assertEquals(
            listOf("loaded:interstitial", "opened", "impression", "revenue:0.003|amz-video-slot|AMAZON", "clicked", "closed"),
            showFullScreen("amz_video", "closed")
        )
        // For the rewarded ad, the reward comes after the click, and video close comes before
        // video complete.
        assertEquals(
            listOf("loaded:rewarded", "videoStart", "impression", "revenue:0.004|gam-amz-rewarded|AMAZON", "clicked", "reward:10",
                "videoClosed", "videoComplete"),
            showFullScreen("amz_rewarded", "videoComplete")
        )
        // A unified placement loads a banner, but the ad's network is GAM.
        val unified = Recorder().loadAndWait("amz_unified", activity)
        assertEquals(listOf("loaded:banner"), unified.events)
        assertEquals(SDK.GAM, (unified.ad as Ad).sdk) // rendered by Ad Manager's unified loader
    }

    @Test
    fun amazonDirectAdsRenderThroughAps() {
        assertTrue(AdapterStatus("AMAZON_DIRECT", "READY") in startSdk("amazon"))
        // 7.5E-4 is 0.00075, from an eCPM of 0.75.
        assertEquals(
            listOf("loaded:banner", "impression", "revenue:7.5E-4|amzd-banner|AMAZON_DIRECT", "clicked"),
            showBanner("amzd_banner") { it.getChildAt(0) }.events
        )
        // APS's open and close events are not forwarded.
        assertEquals(
            listOf("loaded:interstitial", "impression", "revenue:0.002|amzd-interstitial|AMAZON_DIRECT", "clicked"),
            showFullScreen("amzd_interstitial", "clicked")
        )
        assertEquals(
            listOf("loaded:rewarded", "impression", "revenue:0.005|amzd-rewarded|AMAZON_DIRECT", "clicked"),
            showFullScreen("amzd_rewarded", "clicked")
        )
    }

    @Test
    fun noSizesAnswers304AndAnotherPartner305() {
        startSdk("amazon")
        // The adapter error 304 is logged with the placement, but the listener only gets code 3.
        assertEquals(listOf("failed:3"), Recorder().loadAndWait("amz_no_sizes", activity).events)
        assertTrue(logged("placement=amz_no_sizes ", "AdError(code=304, message=Ad sizes absent)"))
        // The same applies to 305 for a bidder partner that is not supported.
        assertEquals(listOf("failed:3"), Recorder().loadAndWait("amz_other_partner", activity).events)
        assertTrue(logged("placement=amz_other_partner ", "AdError(code=305, message=Bidder partner undefined or unsupported)"))
    }

    @Test
    fun failedBidFallsBackToThePlainAdManagerBanner() {
        startSdk("amazon")
        // When the bid fails, the placement still loads, as a plain GAM banner.
        val rec = Recorder().loadAndWait("amz_bid_fails", activity)
        assertEquals(listOf("loaded:banner"), rec.events)
        assertEquals(SDK.GAM, (rec.ad as Ad).sdk)
    }
}
