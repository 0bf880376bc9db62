/*
 * The start of the two custom adapters: plays the part of Google's mediation only. It starts the
 * config server stand-in, then calls GAMDirectCustomAdapter and AdMobDirectCustomAdapter the way
 * Google's mediation calls a custom event (initialize, then each load with the server parameters
 * of its yield group: a valid parameter, a missing one and a broken one) and prints one line per
 * answer, with the price range each load handed to DorvaDor.setCPM. Run it with
 *   mvn -q test -Dtest=GoogleMediationExample -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.dorvador.stub

import android.content.Context
import android.os.Bundle
import com.dorvador.sdk.mediation.admob.adapter.AdMobDirectCustomAdapter
import com.dorvador.sdk.mediation.gam.adapter.GAMDirectCustomAdapter
import com.dorvador.sdk.mediation.waitFor
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationAppOpenAdConfiguration
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration
import com.google.android.gms.ads.mediation.MediationConfiguration
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class GoogleMediationExample {
    private val context: Context get() = RuntimeEnvironment.getApplication()

    /** Server parameters as Google's mediation passes them; null leaves the parameter out. */
    private fun serverParameters(parameter: String?) = Bundle().apply {
        putString("placement_id", "yield-group-1")
        parameter?.let { putString("parameter", it) }
    }

    private val valid = serverParameters("""{"yield_group_bid_price_range":"1.5-3.0"}""")
    private val missing = serverParameters(null)
    private val broken = serverParameters("""{"yield_group_bid_price_range":""")

    @Test
    fun run() {
        ConfigServer.useConfig("google")
        for (adapter in listOf(GAMDirectCustomAdapter(), AdMobDirectCustomAdapter())) {
            val name = adapter.javaClass.simpleName
            var initialized = false
            adapter.initialize(context, {
                println("$name initialize -> onInitializationSucceeded")
                initialized = true
            }, listOf(MediationConfiguration(valid)))
            waitFor { initialized }

            adapter.loadBannerAd(MediationBannerAdConfiguration(context, valid), answer(name, "loadBannerAd", "valid"))
            adapter.loadInterstitialAd(MediationInterstitialAdConfiguration(context, missing), answer(name, "loadInterstitialAd", "missing"))
            adapter.loadNativeAd(MediationNativeAdConfiguration(context, broken), answer(name, "loadNativeAd", "broken"))
            adapter.loadRewardedAd(MediationRewardedAdConfiguration(context, valid), answer(name, "loadRewardedAd", "valid"))
            adapter.loadRewardedInterstitialAd(MediationRewardedAdConfiguration(context, broken), answer(name, "loadRewardedInterstitialAd", "broken"))
            adapter.loadAppOpenAd(MediationAppOpenAdConfiguration(context, missing), answer(name, "loadAppOpenAd", "missing"))
        }
    }

    /** Prints the adapter's answer and the range that its load recorded, as DorvaDor logged it. */
    private fun <A, C> answer(adapter: String, method: String, parameter: String): MediationAdLoadCallback<A, C> = object : MediationAdLoadCallback<A, C> {
        override fun onSuccess(mediationAd: A): C {
            println("$adapter $method ($parameter parameter) -> onSuccess")
            error("a custom adapter of this SDK never serves an ad")
        }

        override fun onFailure(adError: AdError) {
            val recorded = ShadowLog.getLogsForTag("DorvaDor").last { it.msg.startsWith("yield group price range ") }
                .msg.removePrefix("yield group price range ").substringBefore(" for ")
            println("$adapter $method ($parameter parameter) -> onFailure ${adError.code} ${adError.message}, setCPM $recorded")
        }
    }
}
