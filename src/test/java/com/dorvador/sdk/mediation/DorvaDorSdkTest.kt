/*
 * Runs the SDK end to end under Robolectric. Each test calls startSdk for a fresh manager, loads
 * placements through Recorder, and checks three things: the callbacks that reach the app's
 * listeners, the requests ConfigServer received, and the event lines logged under AdLogger.TAG.
 * Log lines build up across a test, so assertions count lines or compare counts taken before and
 * after a step.
 */
package com.dorvador.sdk.mediation

import android.app.Activity
import com.dorvador.stub.ConfigServer
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class DorvaDorSdkTest {

    /**
     * ShadowLog keeps every message logged under this tag, so each call returns all lines so far.
     */
    private fun logLines() = ShadowLog.getLogsForTag(AdLogger.TAG).map { it.msg }

    /**
     * setup() takes the activity through create, start and resume, so it can show full-screen ads.
     */
    private fun activity(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun initializesEachNetworkOfTheConfigOnce() {
        assertEquals(listOf(AdapterStatus("ADMOB", "READY"), AdapterStatus("APPLOVIN", "READY")), startSdk("default"))
        // Counts config fetches after the first start, so a second initialize can be shown to
        // reuse the config.
        val fetches = ConfigServer.requests.count { it.endsWith("1.0.19.txt") }
        var again: List<AdapterStatus>? = null
        // The manager from startSdk is kept here, so this call reports the same two networks
        // without a new fetch.
        DorvaDor.initializeSdk(RuntimeEnvironment.getApplication()) { again = it }
        waitFor { again != null }
        assertEquals(2, again!!.size)
        assertEquals(fetches, ConfigServer.requests.count { it.endsWith("1.0.19.txt") })
    }

    @Test
    fun loadAnswersItsErrorCodes() {
        startSdk("default")
        // Expected codes: 2 for an unknown placement, 3 for no fill or an unsupported unit, 6 when
        // an adapter throws.
        assertEquals(listOf("failed:2"), Recorder().loadAndWait("no_such_placement").events)
        assertEquals(listOf("failed:3"), Recorder().loadAndWait("nofill").events)
        assertEquals(listOf("failed:3"), Recorder().loadAndWait("unsupported").events)
        // AppLovin's rewarded ad needs an Activity: the adapter's exception becomes code 6
        assertEquals(listOf("failed:6"), Recorder().loadAndWait("applovin_rewarded").events)
        // With the "missing" config, any load fails with code 1.
        startSdk("missing")
        assertEquals(listOf("failed:1"), Recorder().loadAndWait("interstitial_main").events)
    }

    @Test
    fun waterfallPassesOverARefusedUnitAndEventsReachTheListener() {
        startSdk("default")
        // The waterfall skips the unit that refuses and settles on admob-interstitial.
        val recorder = Recorder().loadAndWait("interstitial_main")
        val ad = recorder.ad as MediationInterstitialAd
        assertEquals("admob-interstitial", ad.adUnit)
        ad.showAd(activity())
        waitFor { "closed" in recorder.events }
        // Listener order for a full show: open, impression, revenue, click, close.
        assertEquals(
            listOf("loaded:interstitial", "opened", "impression", "revenue:0.018|admob-interstitial|ADMOB", "clicked", "closed"),
            recorder.events
        )
        // The impression line names placement, ad unit, network and ad type, in that order.
        assertTrue(logLines().any {
            it.startsWith("event=AD_IMPRESSION ") && "placement=interstitial_main adUnit=admob-interstitial network=ADMOB adType=INTERSTITIAL" in it
        })
    }

    @Test
    fun cachedAdIsServedOnceAndRefilled() {
        startSdk("default")
        Recorder().loadAndWait("interstitial_main")
        // The second AD_CACHED line means an entry is waiting in the cache before the next load.
        waitFor { logLines().count { it.startsWith("event=AD_CACHED") } == 2 }
        // If this count is unchanged after the next load, that load was served from the cache.
        val requests = logLines().count { it.startsWith("event=AD_REQUEST ") }
        val second = Recorder().loadAndWait("interstitial_main")
        assertEquals(listOf("loaded:interstitial"), second.events)
        assertEquals(requests, logLines().count { it.startsWith("event=AD_REQUEST ") })
        // Serving the cached entry starts a refill, which logs a third AD_CACHED line.
        waitFor { logLines().count { it.startsWith("event=AD_CACHED") } == 3 }
    }

    @Test
    fun entryPastItsTtlIsNotServedAndAServedEntryLeavesTheCache() {
        // Built directly, without startSdk; entries are put into the cache by hand.
        val manager = DorvaDorMediationManager(MediationAdapterFactory)
        val placement = Placement("p", emptyList())
        val ad = object : MediationBannerAd {
            override val adType = AdType.BANNER
            override val sdk = SDK.ADMOB
            // With ttl 1, an entry 61,000 ms old is treated as expired and one 59,000 ms old is
            // not.
            override val ttl = 1L
            override val view = null
            override var mediationCallback: MediationCallback? = null
            override fun destroy() {}
        }
        // The entry's timestamp is set ageMillis in the past; the other fields are the same for
        // each entry.
        fun entry(ageMillis: Long) = CacheEntry(1.0, 1.0, ad, System.currentTimeMillis() - ageMillis, "unit", "p", false)
        manager.cache += entry(61_000)
        assertFalse(manager.doesAdExistsInCache(placement))
        assertNull(manager.getAdOrNullFromCache(placement, null))
        // The expired entry is still in the cache, so the lookups below must skip it and pick this
        // one.
        manager.cache += entry(59_000)
        assertTrue(manager.doesAdExistsInCache(placement))
        assertNotNull(manager.getAdOrNullFromCache(placement, null))
        // The served entry is removed and the expired one is not served, so a second lookup finds
        // nothing.
        assertNull(manager.getAdOrNullFromCache(placement, null))
    }

    @Test
    fun aLoadFailureWithoutAnErrorEndsTheWait() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        val request = AdRequestConfiguration.builder(context, "p").build()
        val configuration = MediationAdConfiguration("req", Placement("p", emptyList()), SDK.ADMOB, context, "unit")
        val manager = DorvaDorMediationManager(MediationAdapterFactory)
        val banner = withTimeout(1000) {
            suspendCancellableCoroutine {
                CacheAdLoadCallback(it, 1.0, 1.0, configuration, request, AdType.BANNER, manager).onFailure(null)
            }
        }
        val interstitial = withTimeout(1000) {
            suspendCancellableCoroutine { InterstitialAdCallback(it, 1.0, 1.0, configuration, request, manager).onFailure(null) }
        }
        assertTrue(banner is AdFailure && interstitial is AdFailure)
    }

    @Test
    fun withBackfillOnImpressionTheCacheRefillsAfterTheImpression() {
        // In the "backfill" config, the cache refills only after an impression, not right after a
        // load.
        startSdk("backfill")
        val recorder = Recorder().loadAndWait("interstitial_main")
        // The condition is true at once, so this only runs the main looper one time before
        // counting.
        waitFor(500) { true }
        assertTrue(logLines().count { it.startsWith("event=AD_CACHED") } == 1)
        (recorder.ad as MediationInterstitialAd).showAd(activity())
        waitFor { logLines().count { it.startsWith("event=AD_CACHED") } == 2 }
    }

    @Test
    fun sequentialRequestsRunOneAtATime() {
        // In the "sequential" config, two loads are started without waiting for either.
        startSdk("sequential")
        val first = Recorder().load("interstitial_main")
        Recorder().load("interstitial_main")
        waitFor { logLines().count { it.startsWith("event=AD_OPPORTUNITY") } == 2 }
        // Positions of the AD_OPPORTUNITY lines in the log, so they can be ordered against the
        // first AD_CACHED line.
        val opportunities = logLines().withIndex().filter { it.value.startsWith("event=AD_OPPORTUNITY") }.map { it.index }
        val firstResponse = logLines().indexOfFirst { it.startsWith("event=AD_CACHED") }
        assertTrue(first.events.contains("loaded:interstitial"))
        // The second load's opportunity comes after the first load's response, so requests run one
        // after the other.
        assertTrue(opportunities[1] > firstResponse)
    }

    @Test
    fun customAdapterPriceRangeLimitsWhatTheCacheServes() {
        startSdk("default")
        val request = AdRequestConfiguration.builder(RuntimeEnvironment.getApplication(), "interstitial_main").build()
        // setCPM parses the range, and a request built earlier sees it, so the range is not copied
        // when the request is built.
        DorvaDor.setCPM("1.5-2.5", AdType.INTERSTITIAL, SDK.ADMOB)
        assertEquals(1.5..2.5, request.yieldGroupBidPriceRange)
        assertEquals(listOf("loaded:interstitial"), Recorder().loadAndWait("interstitial_main").events)
        waitFor { logLines().count { it.startsWith("event=AD_CACHED") } == 2 }
        DorvaDor.setCPM("5-6", AdType.INTERSTITIAL, SDK.ADMOB)
        // A 5–6 range leaves out the cached entry, so the load fails with code 3.
        assertEquals(listOf("failed:3"), Recorder().loadAndWait("interstitial_main").events)
        // The text "null" clears the range.
        DorvaDor.setCPM("null", AdType.INTERSTITIAL, SDK.ADMOB)
        assertNull(request.yieldGroupBidPriceRange)
    }
}
