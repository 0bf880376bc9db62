/*
 * Implements an AdMob mediation Adapter whose initialize starts DorvaDor and answers AdMob only
 * from DorvaDor's completion callback. Each of the six load methods follows the same steps. It
 * reads the server parameters, logs, and passes the yield-group bid price range to DorvaDor.setCPM
 * tagged with its own AdType and SDK.ADMOB. It then fails the request with the shared no-fill
 * error. No ad object is ever built or returned to AdMob. The two version methods parse fixed
 * version strings into VersionInfo.
 */
package com.dorvador.sdk.mediation.admob.adapter

import android.content.Context
import com.dorvador.sdk.mediation.DorvaDor
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.gam.adapter.extractServerParameter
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
 * Custom AdMob adapter that only reports the yield group bid price to DorvaDor and answers every load with "No Fill".
 */
class AdMobDirectCustomAdapter : Adapter() {

    /**
     * Tag passed to every log and setCPM call, so each recorded price is attributed to ADMOB.
     */
    val sdk = SDK.ADMOB
    /**
     * One AdError with code ERROR_CODE_NO_FILL and message "No Fill" is created per adapter and
     * reused as the failure for every load request.
     */
    val error = AdError(AdRequest.ERROR_CODE_NO_FILL, "No Fill", "")

    companion object {
        const val KEY_PLACEMENT_ID = "placement_id"
        const val KEY_PARAMETER = "parameter"
        const val KEY_YIELD_GROUP_BID_PRICE = "yield_group_bid_price_range"
    }


    /**
     * Splits the fixed string "1.0.0" into major, minor and patch, giving VersionInfo(1, 0, 0);
     * the zero fallback applies only when the split yields fewer than three parts.
     */
    override fun getSDKVersionInfo(): VersionInfo {
        val sdkNumberArray = "1.0.0".split(".")
        return if (sdkNumberArray.size >= 3) {
            VersionInfo(
                sdkNumberArray[0].toInt(),
                sdkNumberArray[1].toInt(),
                sdkNumberArray[2].toInt()
            )
        } else {
            VersionInfo(0, 0, 0)
        }
    }

    override fun getVersionInfo(): VersionInfo {
        val versionString = "1.0.0.0"
        val splits = versionString.split(".")
        return if (splits.size >= 4) {
            VersionInfo(
                splits[0].toInt(),
                splits[1].toInt(),
                splits[2].toInt() * 100 + splits[3].toInt()
            )
        } else {
            VersionInfo(0, 0, 0)
        }
    }

    override fun initialize(
        context: Context,
        initializationCompleteCallback: InitializationCompleteCallback,
        mediationConfigurations: List<MediationConfiguration>
    ) {
        log("AdMob Direct Custom Adapter init called")
        // Runs before initializeSdk, so whatever state it sets is already in place when
        // initialization begins.
        DorvaDor.setFromCustomAdapter()
        DorvaDor.initializeSdk(context) {
            // AdMob is told of success only when the DorvaDor initialization callback runs. If it
            // never runs, AdMob is never answered.
            initializationCompleteCallback.onInitializationSucceeded()
        }
    }

    override fun loadAppOpenAd(
        configuration: MediationAppOpenAdConfiguration,
        callback: MediationAdLoadCallback<MediationAppOpenAd, MediationAppOpenAdCallback>
    ) {
        // The read, log, price and fail steps here repeat in every load method below, which differ
        // only in the AdType passed and the log text.
        val parameter = extractServerParameter(configuration.serverParameters)
        log("load app open ad called bidPrice is ${parameter?.yieldGroupBidPriceRange}", sdk.name)
        // If the parameter or its range is null, the nullable toString yields the text "null", so
        // setCPM always receives a non-null string.
        DorvaDor.setCPM(parameter?.yieldGroupBidPriceRange.toString(), type = AdType.APP_OPEN, sdk)
        // onFailure is called directly after setCPM within the same call, so the price is always
        // recorded before AdMob is told of the no-fill.
        callback.onFailure(error)
    }

    override fun loadBannerAd(
        configuration: MediationBannerAdConfiguration,
        callback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>
    ) {
        val parameter = extractServerParameter(configuration.serverParameters)
        log("load banner ad called bidPrice is ${parameter?.yieldGroupBidPriceRange}", sdk.name)
        DorvaDor.setCPM(parameter?.yieldGroupBidPriceRange.toString(), type = AdType.BANNER, sdk)
        callback.onFailure(error)
    }

    override fun loadInterstitialAd(
        configuration: MediationInterstitialAdConfiguration,
        callback: MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>
    ) {
        val parameter = extractServerParameter(configuration.serverParameters)
        log("load interstitial ad called bidPrice is ${parameter?.yieldGroupBidPriceRange}", sdk.name)
        DorvaDor.setCPM(parameter?.yieldGroupBidPriceRange.toString(), type = AdType.INTERSTITIAL, sdk)
        callback.onFailure(error)
    }

    override fun loadNativeAd(
        configuration: MediationNativeAdConfiguration,
        callback: MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback>
    ) {
        val parameter = extractServerParameter(configuration.serverParameters)
        log("load native ad called bidPrice is ${parameter?.yieldGroupBidPriceRange}", sdk.name)
        DorvaDor.setCPM(parameter?.yieldGroupBidPriceRange.toString(), type = AdType.NATIVE, sdk)
        // Native requests expect a UnifiedNativeAdMapper but never receive one; the price report
        // is their only effect.
        callback.onFailure(error)
    }

    override fun loadRewardedAd(
        configuration: MediationRewardedAdConfiguration,
        callback: MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>
    ) {
        val parameter = extractServerParameter(configuration.serverParameters)
        log("load rewarded ad called bidPrice is ${parameter?.yieldGroupBidPriceRange}", sdk.name)
        DorvaDor.setCPM(parameter?.yieldGroupBidPriceRange.toString(), type = AdType.REWARDED, sdk)
        callback.onFailure(error)
    }

    override fun loadRewardedInterstitialAd(
        configuration: MediationRewardedAdConfiguration,
        callback: MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>
    ) {
        val parameter = extractServerParameter(configuration.serverParameters)
        log("load rewarded inter ad called bidPrice is ${parameter?.yieldGroupBidPriceRange}", sdk.name)
        // Rewarded interstitial requests reuse the rewarded configuration and callback types and
        // are told apart only by AdType.REWARDED_INTERSTITIAL.
        DorvaDor.setCPM(parameter?.yieldGroupBidPriceRange.toString(), type = AdType.REWARDED_INTERSTITIAL, sdk)
        callback.onFailure(error)
    }

}
