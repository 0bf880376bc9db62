/*
 * Wraps a LevelPlay banner view behind the SDK's MediationBannerAd interface. loadAd creates the
 * view with this object as its listener. When LevelPlay reports a load, the banner is placed in a
 * centred FrameLayout sized from the configured dimensions, and the revenue is logged. The load
 * callback's onSuccess then supplies the MediationCallback that later click and impression events
 * go to. Load failures go straight to the load callback as an AdError.
 */
package com.dorvador.sdk.mediation.ironsource

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.AdLogger
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.EventType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationAdSize
import com.dorvador.sdk.mediation.MediationBannerAd
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.getFirstFewDecimalDigitsAsString
import com.dorvador.sdk.mediation.getRevenuePerImpression
import com.dorvador.sdk.mediation.dpToPx
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.LevelPlayAdSize
import com.unity3d.mediation.banner.LevelPlayBannerAdView
import com.unity3d.mediation.banner.LevelPlayBannerAdViewListener

class IronSourceBannerAd(
    private val configuration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationBannerAd, MediationCallback>,
) : MediationBannerAd, LevelPlayBannerAdViewListener {

    /**
     * Container handed out through view; it is created on the first successful load and reused on
     * later ones.
     */
    private var mWrappedAdView: FrameLayout? = null
    private var bannerView: LevelPlayBannerAdView? = null
    override var eCPM: Double? = null
    private var bannerAd: LevelPlayBannerAdView? = null
    /**
     * Uses the first configured size, falling back to 300 by 250 when the list is null or empty.
     */
    private val size = configuration.adSize?.firstOrNull() ?: MediationAdSize(300, 250, "")

    /**
     * Destroys the LevelPlay view and empties the container, but keeps the container itself.
     */
    override fun destroy() {
        bannerAd?.let { it.destroy() }
        mWrappedAdView?.removeAllViews()
    }

    override val ttl: Long
        get() = configuration.ttl
    override val adType: AdType
        get() = AdType.BANNER
    override var mediationCallback: MediationCallback? = null
    override val sdk: SDK
        get() = SDK.IRONSOURCE
    override var adUnit: String? = null

    override val view: View?
        get() = mWrappedAdView

    /**
     * Sizes LevelPlay predefines map to its constants; for example, 320 by 90 gives LARGE. Any
     * other pair, such as 728 by 90, becomes a custom size.
     */
    fun getAdSize(width: Int, height: Int): LevelPlayAdSize {
        return when {
            width == 320 && height == 50 -> LevelPlayAdSize.BANNER
            width == 320 && height == 90 -> LevelPlayAdSize.LARGE
            width == 300 && height == 250 -> LevelPlayAdSize.MEDIUM_RECTANGLE
            else -> LevelPlayAdSize.createCustomSize(width, height)
        }
    }

    fun loadAd() {
        bannerAd = LevelPlayBannerAdView(configuration.context, configuration.adUnitId).apply {
            this.setBannerListener(this@IronSourceBannerAd)
            this.setAdSize(getAdSize(size.width, size.height))
        }

        // A null enableRefresh leaves LevelPlay's own refresh setting untouched.
        configuration.enableRefresh?.let {
            if (it) bannerAd?.resumeAutoRefresh() else bannerAd?.pauseAutoRefresh()
        }
        bannerAd?.loadAd()
    }

    override fun onAdClicked(adInfo: LevelPlayAdInfo) {
        // Clicks and impressions that arrive before a successful load are dropped, since
        // mediationCallback is only set at the end of onAdLoaded.
        mediationCallback?.onAdClicked()
        super.onAdClicked(adInfo)
    }

    override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
        mediationCallback?.onAdImpression()
        // Revenue passes through getRevenuePerImpression before it is reported, along with the ad
        // unit from adInfo and the SDK name.
        mediationCallback?.onAdRevenuePaid(
            getRevenuePerImpression(adInfo.getRevenue(), sdk),
            adInfo.adUnitId, sdk.name
        )
        super.onAdDisplayed(adInfo)
    }

    override fun onAdLoadFailed(error: LevelPlayAdError) {
        callback.onFailure(AdError(error.getErrorCode(), error.getErrorMessage()))
    }

    override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
        bannerView = bannerAd
        val context = configuration.context
        if (mWrappedAdView == null) {
            mWrappedAdView = FrameLayout(context)
            mWrappedAdView!!.layoutParams =
                FrameLayout.LayoutParams(
                    context.dpToPx(size.width),
                    context.dpToPx(size.height),
                    Gravity.CENTER
                )
        }
        (bannerView?.parent as? ViewGroup)?.removeView(bannerView)
        // The view is detached from any previous parent and the container emptied before adding,
        // because Android's addView throws if the child already has a parent. This also keeps
        // repeated loads from stacking views.
        mWrappedAdView?.removeAllViews()
        mWrappedAdView?.addView(bannerView)
        // eCPM keeps LevelPlay's revenue value as reported, without getRevenuePerImpression.
        eCPM = adInfo.getRevenue()
        adUnit = adInfo.getAdUnitId()
        AdLogger.logEvent(
            requestId = configuration.reqId,
            eventType = EventType.AD_ECPM,
            adType = adType,
            placement = configuration.placement.id,
            adUnitId = configuration.adUnitId,
            sdk = sdk,
            configuration = configuration,
            extras = mapOf(
                "valueMicros" to getFirstFewDecimalDigitsAsString(4, adInfo.getRevenue()),
                "currencyCode" to "USD",
                "precision" to adInfo.getPrecision()

            )
        )

        // onSuccess is called last, after the wrapper, eCPM and adUnit are set, so the receiver
        // gets a ready view.
        mediationCallback = callback.onSuccess(this)
    }


}
