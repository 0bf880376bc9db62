/*
 * Loads the Meta interstitial and rewarded-interstitial placements through the SDK with the
 * liftoff_meta configuration and checks their event order. It then constructs the two ad classes
 * directly with a blank placement id to compare how each forwards a load error.
 */
package com.dorvador.sdk.mediation.meta

import android.app.Activity
import com.dorvador.sdk.mediation.Ad
import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.AdapterStatus
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationInterstitialAd
import com.dorvador.sdk.mediation.MediationRewardedAd
import com.dorvador.sdk.mediation.Placement
import com.dorvador.sdk.mediation.Recorder
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.startSdk
import com.dorvador.sdk.mediation.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MetaAdapterTest {

    @Test
    fun interstitialAndRewardedInterstitialLoadAndShow() {
        val statuses = startSdk("liftoff_meta")
        // Passing statuses as the message prints the full list if META is not READY.
        assertTrue(statuses.toString(), AdapterStatus("META", "READY") in statuses)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        val interstitial = Recorder().loadAndWait("meta_interstitial")
        (interstitial.ad as MediationInterstitialAd).showAd(activity)
        // Waits for five events and then compares exactly.
        waitFor { interstitial.events.size >= 5 }
        assertEquals(listOf("loaded:interstitial", "opened", "impression", "clicked", "closed"), interstitial.events)

        val rewarded = Recorder().loadAndWait("meta_rewarded_interstitial")
        (rewarded.ad as MediationRewardedAd).showAd(activity)
        waitFor { rewarded.events.size >= 5 }
        // No opened event is expected for the rewarded interstitial, and videoComplete comes
        // before videoClosed.
        assertEquals(listOf("loaded:rewarded", "impression", "clicked", "videoComplete", "videoClosed"), rewarded.events)
    }

    @Test
    fun loadErrorsAreForwardedAsWritten() {
        val codes = mutableListOf<Int>()
        val callback = object : MediationAdLoadCallback<Ad, MediationCallback> {
            // A success would add 0, so any successful load would show up in the compared list.
            override fun onSuccess(ad: Ad): MediationCallback? = null.also { codes += 0 }
            override fun onFailure(adError: AdError?) { codes += adError!!.code }
        }
        // a blank placement id makes the stand-in answer onError(1000, ...)
        val configuration = MediationAdConfiguration(
            "req", Placement("p", emptyList()), SDK.META, RuntimeEnvironment.getApplication(), ""
        )
        MetaInterstitialAd(configuration, callback).loadAd()
        MetaRewardedInterstitialAd(configuration, callback).loadAd()
        // Both loads fail, so two codes are expected.
        waitFor { codes.size == 2 }
        // the interstitial passes the SDK's code on; the rewarded interstitial reports its own 205
        assertEquals(listOf(1000, 205), codes)
    }
}
