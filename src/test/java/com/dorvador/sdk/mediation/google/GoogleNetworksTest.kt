/*
 * Exercises the AdMob and Google Ad Manager adapters under Robolectric, both through the SDK's
 * placement load path and by calling adapter classes directly. Most tests start the SDK with the
 * "google" configuration through startSdk, load a placement with Recorder.loadAndWait and compare
 * the recorded event strings in order. loadAndShow drives each format the way an app would, then
 * drains the main looper so that queued callbacks land before the assertion. The remaining tests
 * build a MediationAdConfiguration by hand to check eCPM updates, request targeting and app-open
 * reloads, and to check that the custom adapters record price ranges on DorvaDor.manager.
 */
package com.dorvador.sdk.mediation.google

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import com.dorvador.sdk.mediation.Ad
import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.AdLogger
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.AdapterStatus
import com.dorvador.sdk.mediation.DorvaDor
import com.dorvador.sdk.mediation.DorvaDorMediationManager
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationAdapterFactory
import com.dorvador.sdk.mediation.MediationAppOpenAd
import com.dorvador.sdk.mediation.MediationAppOpenCallback
import com.dorvador.sdk.mediation.MediationBannerAd
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationInterstitialAd
import com.dorvador.sdk.mediation.MediationNativeAd
import com.dorvador.sdk.mediation.MediationRewardedAd
import com.dorvador.sdk.mediation.Placement
import com.dorvador.sdk.mediation.Recorder
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.admob.AdMobAdapter
import com.dorvador.sdk.mediation.admob.adapter.AdMobDirectCustomAdapter
import com.dorvador.sdk.mediation.gam.GamAppOpenAd
import com.dorvador.sdk.mediation.gam.adapter.GAMDirectCustomAdapter
import com.dorvador.sdk.mediation.gam.getAdRequest
import com.dorvador.sdk.mediation.startSdk
import com.dorvador.sdk.mediation.waitFor
import com.dorvador.stub.ConfigServer
import com.google.android.gms.ads.AdError as GoogleAdError
import com.google.android.gms.ads.mediation.MediationAdLoadCallback as GoogleLoadCallback
import com.google.android.gms.ads.mediation.MediationAppOpenAdConfiguration
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class GoogleNetworksTest {
    /**
     * A getter, so every access returns the application of the current Robolectric run instead of
     * one captured when the test object was built.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Builds a new activity on each call and takes it through Robolectric's setup() lifecycle;
     * tests that show several ads call this once and reuse the result.
     */
    private fun activity(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Only the messages logged under the tag, in logging order; the tests match substrings inside
     * them.
     */
    private fun logs(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    /** Loads [placement] through the SDK and shows the ad from [activity] as an app would. */
    private fun loadAndShow(placement: String, activity: Activity): Recorder {
        // If recorder.ad is none of the listed types, null included, the when matches no branch
        // and nothing is shown.
        val recorder = Recorder().loadAndWait(placement)
        // A banner is attached as the activity's content before its view is clicked. A native ad
        // is not placed in any view here, so its impression and clicks are recorded by direct
        // calls.
        when (val ad = recorder.ad) {
            is MediationBannerAd -> activity.setContentView(ad.view).also { ad.view!!.performClick() }
            is MediationNativeAd -> ad.recordImpression().also { ad.recordClicks() }
            is MediationInterstitialAd -> ad.showAd(activity)
            is MediationRewardedAd -> ad.showAd(activity)
            is MediationAppOpenAd -> ad.showAd(activity)
        }
        // Idling the main looper runs callbacks posted during the show, so later events such as
        // closed or reward are already in the list when it is returned.
        shadowOf(Looper.getMainLooper()).idle()
        return recorder
    }

    /**
     * Configuration on SDK.GAM and placement "p" with a starting eCPM of 1.5.
     * setAdeCPMUpdatesTheLastAdOfThatType depends on that starting value.
     */
    private fun configuration(adUnitId: String) =
        MediationAdConfiguration("req", Placement("p", emptyList()), SDK.GAM, app, adUnitId, eCPM = 1.5)

    @Test
    fun adMobFormatsLoadAndShowThroughTheSdk() {
        // startSdk returns the adapter statuses, and ADMOB must be READY before any placement is
        // loaded.
        assertTrue(AdapterStatus("ADMOB", "READY") in startSdk("google"))
        val activity = activity()
        // Each revenue event reads value|ad unit|network. The list fixes the full order of
        // forwarded callbacks for one show of the ad.
        assertEquals(listOf("loaded:banner", "impression", "revenue:0.012|admob-banner|ADMOB", "clicked"),
            loadAndShow("admob_banner", activity).events)
        assertEquals(listOf("loaded:interstitial", "opened", "impression", "revenue:0.018|admob-interstitial|ADMOB", "clicked", "closed"),
            loadAndShow("admob_interstitial", activity).events)
        assertEquals(listOf("loaded:rewarded", "videoStart", "impression", "revenue:0.014|admob-rewarded|ADMOB", "clicked", "reward:10", "videoClosed", "videoComplete"),
            loadAndShow("admob_rewarded", activity).events)
        // A rewarded interstitial placement loads as a rewarded ad, so it is reported as
        // loaded:rewarded and follows the rewarded event order.
        assertEquals(listOf("loaded:rewarded", "videoStart", "impression", "revenue:0.027|admob-rewarded-interstitial|ADMOB", "clicked", "reward:10", "videoClosed", "videoComplete"),
            loadAndShow("admob_rewarded_interstitial", activity).events)
        // For app open, closed is recorded before opened, and the assertion fixes that order as
        // the code produces it.
        assertEquals(listOf("loaded:appOpen", "impression", "revenue:0.014|admob-app-open|ADMOB", "clicked", "closed", "opened"),
            loadAndShow("admob_app_open", activity).events)
        // The native ad's headline is built from its ad unit id. Unlike the other formats, no
        // revenue event is expected for it.
        val native = loadAndShow("admob_native", activity)
        assertEquals("Ad for admob-native", (native.ad as MediationNativeAd).headLine)
        assertEquals(listOf("loaded:native", "impression", "clicked"), native.events)
    }

    @Test
    fun showWithoutAnActivityReportsItsCode() {
        // Each ad is shown from the application context instead of an Activity, and the test
        // checks the code that each one reports.
        startSdk("google")
        (Recorder().loadAndWait("admob_interstitial").ad as MediationInterstitialAd).showAd(app)
        (Recorder().loadAndWait("admob_rewarded").ad as MediationRewardedAd).showAd(app)
        val appOpen = Recorder().loadAndWait("admob_app_open")
        (appOpen.ad as MediationAppOpenAd).showAd(app)
        // the interstitial and rewarded ads report to their load callback, which logs it; the app open ad to its listener
        assertTrue(logs(AdLogger.TAG).any { "adUnit=admob-interstitial" in it && "AdError(code=101" in it })
        // The trailing space after the ad unit keeps this from matching log lines for longer ids
        // that begin with admob-rewarded.
        assertTrue(logs(AdLogger.TAG).any { "adUnit=admob-rewarded " in it && "AdError(code=202" in it })
        assertEquals(listOf("loaded:appOpen", "failed:101"), appOpen.events)
    }

    @Test
    fun adMobRefusesNativeCustomFormatAndUnifiedWithCode5() {
        startSdk("google")
        // Both loads reach the app as code 3, while the adapter's own code 5 appears only in the
        // log, once for each placement.
        assertEquals(listOf("failed:3"), Recorder().loadAndWait("admob_native_custom").events)
        assertEquals(listOf("failed:3"), Recorder().loadAndWait("admob_unified").events)
        assertEquals(2, logs(AdLogger.TAG).count { "AdError(code=5, message=AdMob sdk doesn't supports" in it })
    }

    @Test
    fun setAdeCPMUpdatesTheLastAdOfThatType() {
        // Collects every loaded ad in the order onSuccess is called. The final assertion relies on
        // that order following the order of the load calls.
        val ads = mutableListOf<Ad>()
        val callback = object : MediationAdLoadCallback<Ad, MediationCallback> {
            // Returns no event callback, because this test only reads eCPM.
            override fun onSuccess(ad: Ad): MediationCallback? = null.also { ads += ad }
            override fun onFailure(adError: AdError?) {}
        }
        val adapter = AdMobAdapter()
        adapter.loadRewardedAd(configuration("admob-rewarded"), callback)
        adapter.loadRewardedAd(configuration("admob-rewarded"), callback)
        adapter.loadNativeAd(configuration("admob-native"), callback)
        waitFor { ads.size == 3 }
        // Only the most recent ad of each type takes the new value, so the first rewarded ad keeps
        // 1.5: the result is [1.5, 4.0, 5.0].
        adapter.setAdeCPM(4.0, AdType.REWARDED)
        adapter.setAdeCPM(5.0, AdType.NATIVE)
        assertEquals(listOf(1.5, 4.0, 5.0), ads.map { it.eCPM })
    }

    @Test
    fun adManagerFormatsLoadAndShowThroughTheSdk() {
        // Same pattern as the AdMob test, this time with GAM placements and GAM as the network in
        // the revenue events.
        assertTrue(AdapterStatus("GAM", "READY") in startSdk("google"))
        val activity = activity()
        assertEquals(listOf("loaded:banner", "impression", "revenue:0.01|gam-banner|GAM", "clicked"),
            loadAndShow("gam_banner", activity).events)
        assertEquals(listOf("loaded:interstitial", "opened", "impression", "revenue:0.016|gam-interstitial|GAM", "clicked", "closed"),
            loadAndShow("gam_interstitial", activity).events)
        assertEquals(listOf("loaded:rewarded", "videoStart", "impression", "revenue:0.012|gam-rewarded|GAM", "clicked", "reward:10", "videoClosed", "videoComplete"),
            loadAndShow("gam_rewarded", activity).events)
        assertEquals(listOf("loaded:rewarded", "videoStart", "impression", "revenue:0.025|gam-rewarded-interstitial|GAM", "clicked", "reward:10", "videoClosed", "videoComplete"),
            loadAndShow("gam_rewarded_interstitial", activity).events)
        assertEquals(listOf("loaded:appOpen", "impression", "revenue:0.012|gam-app-open|GAM", "clicked", "closed", "opened"),
            loadAndShow("gam_app_open", activity).events)
        // The unified app-open-or-interstitial placement reports as an app open ad but follows the
        // interstitial event order, with opened before impression.
        assertEquals(listOf("loaded:appOpen", "opened", "impression", "revenue:0.015|gam-unified-aoi|GAM", "clicked", "closed"),
            loadAndShow("gam_unified_aoi", activity).events)
        // the stand-in fills a unified request with its banner
        assertEquals(listOf("loaded:banner", "impression", "revenue:0.011|gam-unified|GAM", "clicked"),
            loadAndShow("gam_unified", activity).events)
        // the stand-in refuses the blank GAM unit and the waterfall moves on to AdMob
        assertEquals(listOf("loaded:interstitial", "opened", "impression", "revenue:0.012|admob-backup|ADMOB", "clicked", "closed"),
            loadAndShow("gam_blank_interstitial", activity).events)
    }

    @Test
    fun adManagerRequestCarriesTargetingAndPublisherProvidedId() {
        val configuration = configuration("gam-banner").copy(
            adTargeting = mutableMapOf("SDK" to "35", "ACT" to null), publisherProvidedId = "ppid-1"
        )
        // getAdRequest builds the request from the map it is given. The publisher provided id ends
        // up both as a custom targeting key and in the request's own field.
        val request = configuration.getAdRequest(configuration.adTargeting)
        val targeting = request.customTargeting
        // the null value is left out
        assertEquals(mapOf("SDK" to "35", "publisher_provided_id" to "ppid-1"),
            targeting.keySet().associateWith { targeting.getString(it) })
        assertEquals("ppid-1", request.publisherProvidedId)
    }

    @Test
    fun gamAppOpenAdReloadsAfterADismissalWithoutAnsweringItsLoadAgain() {
        // loads counts onSuccess calls, so it shows whether the automatic reload after a dismissal
        // answers the load callback again.
        var loads = 0
        val events = mutableListOf<String>()
        val receiver = object : MediationAppOpenCallback {
            override fun onAdOpened() { events += "opened" }
            override fun onAdClosed() { events += "closed" }
            // Records "failed", which never appears in the expected list: the show made while the
            // reload is pending reports no failure.
            override fun onFailure(adError: AdError?) { events += "failed" }
            override fun onAdClicked() {}
            override fun onAdImpression() {}
            override fun onAdRevenuePaid(value: Double, adUnitId: String, network: String) {}
        }
        val callback = object : MediationAdLoadCallback<MediationAppOpenAd, MediationCallback> {
            // Hands back receiver, so the ad's show events go to the events list.
            override fun onSuccess(ad: MediationAppOpenAd): MediationCallback = receiver.also { loads++ }
            override fun onFailure(adError: AdError?) {}
        }
        val ad = GamAppOpenAd(configuration("gam-app-open"), callback)
        val activity = activity()
        ad.loadAd()
        waitFor { loads == 1 }
        // Each completed show adds closed and then opened, and the ad then starts loading itself
        // again.
        ad.showAd(activity)
        ad.showAd(activity) // the reload is still on its way: nothing to show
        // Lets the reload finish, so the next show has an ad to display.
        shadowOf(Looper.getMainLooper()).idle()
        ad.showAd(activity)
        assertEquals(1, loads)
        // Two completed shows give four events, and the single load answer shows that the reload
        // did not call onSuccess.
        assertEquals(listOf("closed", "opened", "closed", "opened"), events)
    }

    @Test
    fun gamUnifiedAoiShowFailureReachesTheListener() {
        startSdk("google")
        val recorder = Recorder().loadAndWait("gam_unified_aoi")
        val activity = activity()
        (recorder.ad as MediationAppOpenAd).showAd(activity)
        (recorder.ad as MediationAppOpenAd).showAd(activity) // already shown
        assertEquals("failed:1", recorder.events.last())
    }

    @Test
    fun customAdaptersRecordThePriceRangeAndAnswerNoFill() {
        // The google configuration is served and a new manager is installed before the adapters
        // initialize, because they record into DorvaDor.manager.
        ConfigServer.useConfig("google")
        DorvaDor.manager = DorvaDorMediationManager(MediationAdapterFactory)
        var initialized = 0
        // Each initialization completion increments the counter. The wait below needs both
        // adapters done before fromCustomAdapter is checked.
        GAMDirectCustomAdapter().initialize(app, { initialized++ }, emptyList())
        AdMobDirectCustomAdapter().initialize(app, { initialized++ }, emptyList())
        waitFor { initialized == 2 }
        assertTrue(DorvaDor.manager.fromCustomAdapter)

        val answers = mutableListOf<String>()
        // Builds a load callback that fails the test on any success and stores each failure as
        // "code message".
        fun <A, C> answer(): GoogleLoadCallback<A, C> = object : GoogleLoadCallback<A, C> {
            override fun onSuccess(mediationAd: A): C = error("no ad expected")
            override fun onFailure(adError: GoogleAdError) { answers += "${adError.code} ${adError.message}" }
        }
        // Places the JSON under the "parameter" key; a null leaves the bundle empty.
        fun parameter(json: String?) = Bundle().apply { json?.let { putString("parameter", it) } }
        // "1.5-3.0" is split into the range 1.5..3.0 and stored under BANNER. Below, "2-4" becomes
        // 2.0..4.0 under APP_OPEN.
        GAMDirectCustomAdapter().loadBannerAd(
            MediationBannerAdConfiguration(app, parameter("""{"yield_group_bid_price_range":"1.5-3.0"}""")), answer())
        AdMobDirectCustomAdapter().loadAppOpenAd(
            MediationAppOpenAdConfiguration(app, parameter("""{"yield_group_bid_price_range":"2-4"}""")), answer())
        // Malformed JSON and a missing parameter record no range; instead the adapters log a null
        // range for that format and network.
        GAMDirectCustomAdapter().loadInterstitialAd(MediationInterstitialAdConfiguration(app, parameter("{broken")), answer())
        AdMobDirectCustomAdapter().loadRewardedAd(MediationRewardedAdConfiguration(app, parameter(null)), answer())

        // Every load answers No Fill with code 3, whether or not a range was recorded.
        assertEquals(List(4) { "3 No Fill" }, answers)
        assertEquals(1.5..3.0, DorvaDor.manager.priceRanges[AdType.BANNER])
        assertEquals(2.0..4.0, DorvaDor.manager.priceRanges[AdType.APP_OPEN])
        assertTrue(logs("DorvaDor").containsAll(listOf(
            "yield group price range null for INTERSTITIAL from GAM", "yield group price range null for REWARDED from ADMOB"
        )))
    }
}
