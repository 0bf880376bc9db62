/*
 * Adapts DorvaDor to the Google Mobile Ads mediation Adapter contract as a bid-price relay rather
 * than an ad source. initialize forwards to DorvaDor.initializeSdk and reports success through
 * that call's completion lambda. Each load method follows the same path: it parses
 * serverParameters with extractServerParameter, logs the price, hands it to DorvaDor.setCPM tagged
 * with its AdType and SDK.GAM, and then fails the load with the shared error.
 */
package com.dorvador.sdk.mediation.gam.adapter

import android.content.Context
import com.dorvador.sdk.mediation.DorvaDor
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.util.log
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.VersionInfo
import com.google.android.gms.ads.mediation.Adapter
import com.google.android.gms.ads.mediation.InitializationCompleteCallback
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationAppOpenAd
import com.google.android.gms.ads.mediation.MediationAppOpenAdCallback
import com.google.android.gms.ads.mediation.MediationAppOpenAdConfiguration
import com.google.android.gms.ads.mediation.MediationBannerAd
import com.google.android.gms.ads.mediation.MediationBannerAdCallback
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration
import com.google.android.gms.ads.mediation.MediationConfiguration
import com.google.android.gms.ads.mediation.MediationInterstitialAd
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration
import com.google.android.gms.ads.mediation.MediationNativeAdCallback
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration
import com.google.android.gms.ads.mediation.MediationRewardedAd
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper

/**
 * Adapter whose loads never return an ad; each one only forwards the yield group bid price from
 * serverParameters to DorvaDor.
 */
class GAMDirectCustomAdapter: Adapter(){
    /**
     * KEY_PARAMETER names the serverParameters entry that holds a JSON string, and
     * KEY_YIELD_GROUP_BID_PRICE is the field read from that JSON.
     */
    companion object {
        const val KEY_PARAMETER = "parameter"
        const val KEY_PLACEMENT_ID = "placement_id"
        const val KEY_YIELD_GROUP_BID_PRICE = "yield_group_bid_price_range"
    }

    /**
     * Passed as the source to every setCPM call, and its name tags each load log line.
     */
    val sdk = SDK.GAM

    // Every load records the bid price as CPM and then reports no fill
    val error = AdError(AdRequest.ERROR_CODE_NO_FILL, "No Fill", "")


    /**
     * Splits the literal "1.0.0" into three numeric parts, giving VersionInfo(1, 0, 0). It falls
     * back to 0.0.0 only when there are fewer than three parts, and toInt throws on a non-numeric
     * part.
     */
    override fun getSDKVersionInfo(): VersionInfo {
        val arr = "1.0.0".split(".")
        if (arr.size >= 3) {
            val major = arr[0].toInt()
            val minor = arr[1].toInt()
            val micro = arr[2].toInt()
            return VersionInfo(major, minor, micro)
        }
        return VersionInfo(0, 0, 0)
    }

    override fun getVersionInfo(): VersionInfo {
        val arr = "1.0.0.0".split(".")
        if (arr.size >= 4) {
            val major = arr[0].toInt()
            val minor = arr[1].toInt()
            val micro = arr[2].toInt() * 100 + arr[3].toInt()
            return VersionInfo(major, minor, micro)
        }
        return VersionInfo(0, 0, 0)
    }

    override fun initialize(
        context: Context,
        initializationCompleteCallback: InitializationCompleteCallback,
        mediationConfigurations: List<MediationConfiguration>
    ) {
        log("GAM Direct Custom Adapter init called")
        // Marks DorvaDor as driven by this adapter before initializeSdk runs.
        DorvaDor.setFromCustomAdapter()
        // GAM hears of success only when DorvaDor invokes this lambda. mediationConfigurations are
        // not read, and failure is never reported.
        DorvaDor.initializeSdk(context) {
            initializationCompleteCallback.onInitializationSucceeded()
        }
    }

    override fun loadAppOpenAd(
        configuration: MediationAppOpenAdConfiguration,
        callback: MediationAdLoadCallback<MediationAppOpenAd, MediationAppOpenAdCallback>
    ) {
        // extractServerParameter returns null when the parameter entry is missing or unparsable.
        // The ?. chain then yields null, and toString turns that into the text "null" passed to
        // setCPM.
        val parameter = extractServerParameter(configuration.serverParameters)
        log("load app open ad called bidPrice is ${parameter?.yieldGroupBidPriceRange}", sdk.name)
        // The price is recorded before onFailure, so DorvaDor already holds the GAM price by the
        // time GAM learns of the no-fill.
        DorvaDor.setCPM(
            parameter?.yieldGroupBidPriceRange.toString(),
            AdType.APP_OPEN,
            sdk
        )
        // Every load method reuses this one AdError instance with code ERROR_CODE_NO_FILL.
        callback.onFailure(error)
    }

    override fun loadBannerAd(
        configuration: MediationBannerAdConfiguration,
        callback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>
    ) {
        // Follows the same path as loadAppOpenAd, tagged AdType.BANNER.
        val parameter = extractServerParameter(configuration.serverParameters)
        log("load banner ad called bidPrice is ${parameter?.yieldGroupBidPriceRange}", sdk.name)
        DorvaDor.setCPM(
            parameter?.yieldGroupBidPriceRange.toString(),
            AdType.BANNER,
            sdk
        )
        callback.onFailure(error)

    }

    /**
     * Follows the same relay-then-fail path, tagged AdType.INTERSTITIAL.
     */
    override fun loadInterstitialAd(
        configuration: MediationInterstitialAdConfiguration,
        callback: MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>
    ) {
        val parameter = extractServerParameter(configuration.serverParameters)
        log("load interstitial ad called bidPrice is ${parameter?.yieldGroupBidPriceRange}", sdk.name)
        DorvaDor.setCPM(
            parameter?.yieldGroupBidPriceRange.toString(),
            AdType.INTERSTITIAL,
            sdk
        )
        callback.onFailure(error)

    }

    /**
     * No UnifiedNativeAdMapper is ever built; the load only records the price under AdType.NATIVE
     * and then fails.
     */
    override fun loadNativeAd(
        configuration: MediationNativeAdConfiguration,
        callback: MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback>
    ) {
        val parameter = extractServerParameter(configuration.serverParameters)
        log("load native ad called bidPrice is ${parameter?.yieldGroupBidPriceRange}", sdk.name)
        DorvaDor.setCPM(
            parameter?.yieldGroupBidPriceRange.toString(),
            AdType.NATIVE,
            sdk
        )
        callback.onFailure(error)

    }

    override fun loadRewardedAd(
        configuration: MediationRewardedAdConfiguration,
        callback: MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>
    ) {
        val parameter = extractServerParameter(configuration.serverParameters)
        log("load rewarded ad called bidPrice is ${parameter?.yieldGroupBidPriceRange}", sdk.name)
        // Records the price under AdType.REWARDED before the no-fill.
        DorvaDor.setCPM(parameter?.yieldGroupBidPriceRange.toString(), AdType.REWARDED, sdk)
        callback.onFailure(error)

    }

    /**
     * Takes the same MediationRewardedAdConfiguration type as loadRewardedAd, and only
     * AdType.REWARDED_INTERSTITIAL tells the two prices apart in DorvaDor.
     */
    override fun loadRewardedInterstitialAd(
        configuration: MediationRewardedAdConfiguration,
        callback: MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>
    ) {
        val parameter = extractServerParameter(configuration.serverParameters)
        log(
            "load rewarded inter ad called bidPrice is ${parameter?.yieldGroupBidPriceRange}",
            sdk.name
        )
        DorvaDor.setCPM(
            parameter?.yieldGroupBidPriceRange.toString(),
            AdType.REWARDED_INTERSTITIAL,
            sdk
        )
        callback.onFailure(error)
    }

}
