/*
 * Wraps a Meta Audience Network rewarded interstitial as a MediationRewardedAd that reports itself
 * to mediation as a rewarded ad. The SDK listener is an anonymous object built inside loadAd, and
 * the SDK ad is nullable so destroy can clear it. Once onAdLoaded passes this adapter to the load
 * callback, the rewarded callback it returns receives completion, close, click and impression
 * events. showAd then displays the loaded ad.
 */
package com.dorvador.sdk.mediation.meta

import android.content.Context
import android.content.pm.ActivityInfo
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationRewardedAd
import com.dorvador.sdk.mediation.MediationRewardedCallback
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.admob.AdErrorReporter
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.RewardedInterstitialAd
import com.facebook.ads.RewardedInterstitialAdListener

class MetaRewardedInterstitialAd(private val mediationAdConfiguration: MediationAdConfiguration,
                                 private val callback: MediationAdLoadCallback<MediationRewardedAd,
                                         MediationCallback>) : MediationRewardedAd {
    /**
     * Null before loadAd and after destroy. Every use goes through safe calls, so showAd or
     * destroy on a null ad does nothing.
     */
    private var rewardedInterstitialAd: RewardedInterstitialAd? = null
    override var mediationCallback: MediationRewardedCallback? = null

    override fun destroy() {
        rewardedInterstitialAd?.destroy()
        rewardedInterstitialAd = null
    }

    override val sdk = SDK.META

    override val adType = AdType.REWARDED

    override val ttl: Long
        get() = mediationAdConfiguration.ttl
    fun loadAd() {
        rewardedInterstitialAd = RewardedInterstitialAd(mediationAdConfiguration.context,
            mediationAdConfiguration.adUnitId)

        val listener = object : RewardedInterstitialAdListener {
            override fun onRewardedInterstitialCompleted() {
                mediationCallback?.onVideoComplete()
            }

            override fun onRewardedInterstitialClosed() {
                mediationCallback?.onVideoClosed()
            }

            // Reports the fixed code 205 and a fixed message through the load callback; the
            // details in adError are not passed on.
            override fun onError(ad: Ad?, adError: AdError) {
                AdErrorReporter.report(
                    205,
                    "Failed to load ad",
                    callback
                )
            }

            override fun onAdLoaded(ad: Ad?) {
                // A bare this here would be the listener object, hence the qualified this. The
                // cast leaves mediationCallback null if the returned callback is not a
                // MediationRewardedCallback.
                mediationCallback = callback.onSuccess(this@MetaRewardedInterstitialAd) as? MediationRewardedCallback
            }

            override fun onAdClicked(ad: Ad?) {
                mediationCallback?.onAdClicked()
            }

            override fun onLoggingImpression(ad: Ad?) {
                mediationCallback?.onAdImpression()
            }
        }
        // Loading starts here, and its outcome arrives through the listener above rather than as a
        // return value.
        rewardedInterstitialAd?.loadAd(
            rewardedInterstitialAd?.buildLoadAdConfig()?.withAdListener(listener)?.build()
        )
    }

    override fun showAd(context: Context) {
        // A fresh show config with an unspecified app orientation is built on each call. If the ad
        // was destroyed, both the config and the show are skipped.
        rewardedInterstitialAd?.show(
            rewardedInterstitialAd?.buildShowAdConfig()
                ?.withAppOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                ?.build()
        )
    }
}
