/*
 * Runs SDK.DORVADOR house-ad placements end to end against HouseAdServer. Each test first clears
 * the request log and starts the SDK, then checks listener sequences and the /house/ load and
 * tracking requests in ConfigServer.requests. WebView navigations are built by hand to tell a tap
 * from a redirect, and full-screen ads are driven through the activity the adapter starts.
 */
package com.dorvador.sdk.mediation.dorvador

import android.app.Activity
import android.net.Uri
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.Button
import com.dorvador.sdk.mediation.AdLogger
import com.dorvador.sdk.mediation.AdapterStatus
import com.dorvador.sdk.mediation.MediationBannerAd
import com.dorvador.sdk.mediation.MediationInterstitialAd
import com.dorvador.sdk.mediation.MediationNativeAd
import com.dorvador.sdk.mediation.Recorder
import com.dorvador.sdk.mediation.dorvador.view.DorvaDorMediaView
import com.dorvador.sdk.mediation.startSdk
import com.dorvador.sdk.mediation.waitFor
import com.dorvador.stub.ConfigServer
import com.dorvador.stub.HouseAdServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** SDK.DORVADOR (house ads) through DorvaDor's load path on stubs/data/dorvador.json and the house-ad stand-in. */
@RunWith(RobolectricTestRunner::class)
class DorvaDorAdapterTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Before
    fun start() {
        // HouseAdServer must be in place before startSdk so house requests are answered.
        HouseAdServer.use()
        // Cleared so awaitRequest only sees requests made by this test.
        ConfigServer.requests.clear()
        assertTrue(AdapterStatus("DORVADOR", "READY") in startSdk("dorvador"))
    }

    private fun logged(text: String) = ShadowLog.getLogsForTag(AdLogger.TAG).any { text in it.msg }

    /**
     * Prefix match, so query values after the given text can be anything.
     */
    private fun awaitRequest(path: String) = waitFor { ConfigServer.requests.any { it.startsWith("GET /house/$path") } }

    /** A navigation of the ad's WebView; [tapped] tells whether the user's tap started it. */
    private fun navigation(tapped: Boolean) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse("https://ads.example/landing")
        override fun isForMainFrame() = true
        // A navigation without a tap is reported as a redirect with no gesture.
        override fun isRedirect() = !tapped
        override fun hasGesture() = tapped
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /**
     * The view followed by all its descendants, depth first, used to find the WebView and the
     * Close button.
     */
    private fun View.all(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all() } } ?: emptyList())

    @Test
    fun adapterRefusesFormatsWithoutWrapper() {
        assertEquals(listOf("failed:3"), Recorder().loadAndWait("dv_rewarded", activity).events)
        // The adapter logs code 5 for rewarded; the listener only gets code 3.
        assertTrue(logged("AdError(code=5, message=DorvaDor sdk doesn't supports rewarded ad)"))
    }

    @Test
    fun loaderAsksServerForUnitAndTypeAndReportsNoFill() {
        assertEquals(listOf("failed:3"), Recorder().loadAndWait("dv_no_fill", activity).events)
        // The ad request carries the unit, the ad type and an app parameter.
        awaitRequest("ad?adUnitId=dv_house_none&adType=BANNER&app=")
        // An HTTP 204 answer is treated as no fill.
        assertTrue(logged("AdError(code=3, message=No Fill: No ad (HTTP 204))"))
    }

    @Test
    fun bannerLoadsHtmlOnAttachAndPaysFromEcpm() {
        val rec = Recorder().loadAndWait("dv_banner", activity)
        val view = (rec.ad as MediationBannerAd).view!!
        activity.setContentView(view)
        // 0.0025 is an eCPM of 2.5 divided by 1000.
        waitFor { "revenue:0.0025|dv_house_banner|DORVADOR" in rec.events }

        assertEquals(listOf("loaded:banner", "impression", "revenue:0.0025|dv_house_banner|DORVADOR"), rec.events)
        // The WebView's last load data holds the markup as Base64, so it is decoded to check the
        // text.
        val html = String(Base64.decode(shadowOf(view.all().filterIsInstance<WebView>().single()).lastLoadData.data, Base64.DEFAULT))
        assertTrue(html.contains("DorvaDor house banner"))
        awaitRequest("track/imp?ad=banner")

        // detached and attached again, then a redirect of the markup and a tap
        activity.setContentView(View(activity))
        activity.setContentView(view)
        val webView = view.all().filterIsInstance<WebView>().single()
        // A redirect without a tap is not taken over and not counted as a click.
        assertFalse(webView.webViewClient.shouldOverrideUrlLoading(webView, navigation(tapped = false)))
        // A tapped navigation is taken over and records the one click; the extra attach added no
        // second impression.
        assertTrue(webView.webViewClient.shouldOverrideUrlLoading(webView, navigation(tapped = true)))
        assertEquals(listOf("loaded:banner", "impression", "revenue:0.0025|dv_house_banner|DORVADOR", "clicked"), rec.events)
    }

    @Test
    fun interstitialShowsInActivityAndReportsOpenImpressionClickClose() {
        val rec = Recorder().loadAndWait("dv_interstitial", activity)
        (rec.ad as MediationInterstitialAd).showAd(activity)
        // Robolectric records the started intent instead of launching it, so the test builds the
        // activity from that intent.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(DorvaDorInterstitialActivity::class.java.name, intent.component?.className)
        val controller = Robolectric.buildActivity(DorvaDorInterstitialActivity::class.java, intent).setup()
        waitFor { "impression" in rec.events }
        val views = controller.get().window.decorView.all()
        val webView = views.filterIsInstance<WebView>().single()
        webView.webViewClient.shouldOverrideUrlLoading(webView, navigation(tapped = true))
        views.filterIsInstance<Button>().single { it.text == "Close" }.performClick()
        // Taking the activity through destroy completes the close sequence before events are
        // compared.
        controller.pause().stop().destroy()

        // 0.008 is an eCPM of 8 divided by 1000.
        assertEquals(
            listOf("loaded:interstitial", "opened", "impression", "revenue:0.008|dv_house_interstitial|DORVADOR", "clicked", "closed"),
            rec.events
        )
        awaitRequest("track/imp?ad=interstitial")
        awaitRequest("track/click?ad=interstitial")
    }

    @Test
    fun unifiedAnswersBecomeBannerOrNativeAd() {
        val banner = Recorder().loadAndWait("dv_unified_banner", activity)
        activity.setContentView((banner.ad as MediationBannerAd).view)
        waitFor { "impression" in banner.events }
        awaitRequest("track/imp?ad=banner")

        val native = Recorder().loadAndWait("dv_unified_native", activity)
        val ad = native.ad as MediationNativeAd
        // A unified answer of native type becomes a native ad with headline, branding and media
        // view filled.
        assertEquals("DorvaDor Puzzles", ad.headLine)
        assertEquals("DorvaDor", ad.dspBranding?.name)
        assertTrue((ad.mediaView as DorvaDorMediaView).mediaContent!!.mainImageUrl!!.endsWith("/house/img/main.png"))
        // Calling the record methods directly both reports to the listener and sends the tracking
        // requests.
        ad.recordImpression()
        ad.recordClicks()
        assertEquals(listOf("loaded:native", "impression", "clicked"), native.events)
        awaitRequest("track/imp?ad=native")
        awaitRequest("track/click?ad=native")
    }

    @Test
    fun unifiedRefusesOtherAnswerTypeWith505() {
        assertEquals(listOf("failed:3"), Recorder().loadAndWait("dv_unified_refused", activity).events)
        // An answer of another type is logged as 505; the listener gets code 3.
        assertTrue(logged("AdError(code=505, message=Unsupported Ad type received)"))
    }
}
