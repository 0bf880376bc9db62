/*
 * Adapts a VungleBannerView to the mediation banner contract and acts as the listener for its own
 * SDK events. loadAd picks a size from the configuration and builds the banner view. It then loads
 * the banner directly or, with header bidding and a bid token, through a bid fetched from
 * LiftoffApiService. When the SDK reports a load, the banner is wrapped in a centered FrameLayout
 * sized in pixels, which is what view returns, and this object is handed to the load callback.
 * Later impressions and clicks go to the callback that call returns. destroy finishes the banner
 * unless onAdEnd has already dropped it.
 */
package com.dorvador.sdk.mediation.liftoff

import android.annotation.SuppressLint
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationBannerAd
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.dpToPx
import com.dorvador.sdk.mediation.admob.AdErrorReporter
import com.vungle.ads.BannerAdListener
import com.vungle.ads.BaseAd
import com.vungle.ads.VungleAdSize
import com.vungle.ads.VungleBannerView
import com.vungle.ads.VungleError

class LiftoffBannerAd(
    private val configuration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationBannerAd, MediationCallback>
) : MediationBannerAd, BannerAdListener {

    /**
     * Null until onAdLoaded runs, so view returns null before a successful load.
     */
    private var mWrappedAdView: FrameLayout? = null
    override val adType = AdType.BANNER

    override val sdk = SDK.LIFTOFF
    override val ttl: Long
        get() = configuration.ttl
    private var bannerAd: VungleBannerView? = null
    /**
     * Refers to the same VungleBannerView as bannerAd once loaded, and keeps that reference after
     * onAdEnd clears bannerAd.
     */
    private var bannerView: VungleBannerView? = null
    override val view: View?
        get() = mWrappedAdView
    private var adBidPrice: Double? = null
    /**
     * Falls back to VungleAdSize.BANNER when adSize is null or empty. Otherwise only the first
     * configured size is passed, with the ad unit id, to getValidAdSizeFromSize, so any later
     * entries are ignored.
     */
    fun getVungleAdSize(): VungleAdSize {
        var size = VungleAdSize.BANNER
        configuration.adSize?.run {
            firstOrNull()?.apply {
                size = VungleAdSize.getValidAdSizeFromSize(
                    width,
                    height,
                    configuration.adUnitId
                )
            }
        }
        return size
    }

    override var mediationCallback: MediationCallback? = null

    @SuppressLint("MissingPermission")
    fun loadAd(bidToken: String?) {
        val size = getVungleAdSize()
        bannerAd = VungleBannerView(
            configuration.context,
            configuration.adUnitId,
            size
        ).apply { adListener = this@LiftoffBannerAd }
        // The bidding path needs both header bidding and a non-null token. In any other case the
        // banner loads on its own.
        if (configuration.isHeadersBinding && bidToken != null) {
            LiftoffApiService.getAd(configuration.adUnitId, bidToken).enqueue(
                {
                    callback.onFailure(
                        AdError(
                            204,
                            it.message
                        )
                    )
                },
                {
                    // Only the first bid of the first seatbid is considered.
                    val bid = it?.seatbid?.firstOrNull()?.bid?.firstOrNull()

                    // The price is stored before the checks below, so it is set whenever a bid
                    // exists.
                    bid?.run {
                        adBidPrice = price
                    }
                    // bannerAd is null if onAdEnd has already run. A missing bid or a missing
                    // banner is reported as error 206 instead of loading.
                    if (bid == null || bannerAd == null)
                        AdErrorReporter.report(
                            206,
                            "Invalid bid",
                            callback
                        )
                    else
                        bannerAd?.load(bid.adm)
                }
            )
        } else bannerAd?.load()


    }

    override fun destroy() {
        bannerAd?.finishAd()
    }

    override fun onAdLoaded(baseAd: BaseAd) {
        val ctx = configuration.context
        // The size is recomputed from the configuration rather than kept from loadAd.
        val size = getVungleAdSize()
        bannerView = bannerAd
        // dpToPx converts the size from dp to pixels at the context's density. For example, a size
        // of 320 by 50 dp becomes the wrapper's pixel dimensions, centered in its parent.
        mWrappedAdView = FrameLayout(ctx).apply {
            layoutParams = FrameLayout.LayoutParams(
                ctx.dpToPx(size.width),
                ctx.dpToPx(size.height),
                Gravity.CENTER
            )
        }
        mWrappedAdView?.addView(bannerView)
        // The returned callback is stored as is and receives the impression and click events
        // below.
        mediationCallback = callback.onSuccess(this)
    }

    override fun onAdLeftApplication(baseAd: BaseAd) {
        // Leaving the app follows a click, which onAdClicked reports; it is no impression.
    }

    override fun onAdStart(baseAd: BaseAd) {
    }

    override fun onAdImpression(baseAd: BaseAd) {
        mediationCallback?.onAdImpression()
    }

    override val eCPM: Double?
        get() = adBidPrice

    override fun onAdEnd(baseAd: BaseAd) {
        // Clearing the listener and the reference stops further events and makes a later destroy
        // do nothing. The view itself stays in the wrapper through bannerView.
        bannerAd?.adListener = null
        bannerAd = null
    }

    override fun onAdClicked(baseAd: BaseAd) {
        mediationCallback?.onAdClicked()
    }

    override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
        callback.onFailure(AdError(adError.code, adError.errorMessage))
    }

    override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
        callback.onFailure(AdError(adError.code, adError.errorMessage))
    }
}
