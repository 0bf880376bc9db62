/*
 * Wraps an AppLovin MAX banner so the mediation layer can load it, read its price and place it on
 * screen as a plain View. loadAd picks a MAX format from the first requested size's height, builds
 * a MaxAdView inside a FrameLayout and starts loading, with this object as the listener. A
 * successful load records revenue and ad unit, logs an eCPM event and hands this object to the
 * load callback. The MediationCallback returned from that call then receives click, impression and
 * revenue events; a failed load goes to onFailure.
 */
package com.dorvador.sdk.mediation.applovin

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.AdLogger
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.EventType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationBannerAd
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.getFirstFewDecimalDigitsAsString
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdkUtils

internal class AppLovinBannerAd(
    private val configuration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationBannerAd, MediationCallback>
) : MediationBannerAd, MaxAdViewAdListener {

    /**
     * Null until onAdLoaded stores what callback.onSuccess returns, so any click or display event
     * before that is dropped by the safe calls.
     */
    override var mediationCallback: MediationCallback? = null
    override val sdk = SDK.APPLOVIN
    override val adType = AdType.BANNER
    /**
     * Filled from MaxAd.revenue in onAdLoaded; it stays null while no ad has loaded.
     */
    override var eCPM: Double? = null
    override var adUnit: String? = null

    override val ttl: Long
        get() = configuration.ttl

    private var adView: MaxAdView? = null
    /**
     * The container exposed through view; it is null until loadAd has run.
     */
    private var wrappedAdView: FrameLayout? = null

    fun loadAd() {

        val size = configuration.adSize?.firstOrNull()

        // The height in dp picks the format: 90 gives LEADER, 250 gives MREC, and anything else
        // gives BANNER, including an empty or missing size list, which falls back to 50. For
        // example, a 300x250 request becomes MREC.
        val format = when (size?.height ?: 50) {
            90 -> MaxAdFormat.LEADER
            250 -> MaxAdFormat.MREC
            else -> MaxAdFormat.BANNER
        }

        // The label lets the nested FrameLayout block refer to the MaxAdView as this@maxAdView
        // instead of to the FrameLayout.
        adView = MaxAdView(configuration.adUnitId, format, configuration.context).apply maxAdView@{
            // The listener is set before the loadAd call below, so load results reach this class.
            setListener(this@AppLovinBannerAd)

            // Largest requested size is computed but not used.
            val largestSize = configuration.adSize?.maxByOrNull { it.height }

            // Width fills the parent and only the height is fixed, converted from dp with the same
            // 50 fallback so the view matches the chosen format; for example, 250 dp at density 2
            // gives 500 px.
            val heightPx =
                AppLovinSdkUtils.dpToPx(configuration.context, size?.height ?: 50)

            layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPx)

            // The ad view is attached to this wrapper before loading starts, and the wrapper is
            // what the view property returns.
            wrappedAdView = FrameLayout(configuration.context).apply {
                addView(this@maxAdView)
            }
            // Inside apply this resolves to MaxAdView.loadAd, not this class's loadAd, so it
            // starts the SDK request without recursing.
            loadAd()
        }
    }

    override val view: View?
        get() = wrappedAdView

    override fun destroy() {
        adView?.destroy()
    }

    override fun onAdLoaded(ad: MaxAd) {
        eCPM = ad.revenue
        adUnit = ad.adUnitId
        AdLogger.logEvent(
            requestId = configuration.reqId,
            eventType = EventType.AD_ECPM,
            adType = adType,
            placement = configuration.placement.id,
            adUnitId = configuration.adUnitId,
            sdk = sdk,
            configuration = configuration,
            extras = buildMap<String, String> {
                // Revenue in micros, cut to four decimal places by the shared helper, is stored as
                // text under valueMicros, and the currency is fixed as USD.
                this["valueMicros"] = getFirstFewDecimalDigitsAsString(4, ad.revenue)
                this["currencyCode"] = "USD"
                this["precision"] = ad.revenuePrecision

            }
        )

        // onSuccess runs last, so eCPM and adUnit are already set when the caller receives this
        // ad.
        mediationCallback = callback.onSuccess(this)
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        callback.onFailure(AdError(error.code, error.message))
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {

    }

    override fun onAdClicked(ad: MaxAd) {
        mediationCallback?.onAdClicked()
    }

    override fun onAdDisplayed(ad: MaxAd) {
        // Each display reports an impression first, then a revenue event carrying the displayed
        // ad's own revenue and unit id.
        mediationCallback?.run {
            onAdImpression()
            onAdRevenuePaid(
                value = ad.revenue, adUnitId = ad.adUnitId,
                network = SDK.APPLOVIN.name
            )
        }
    }

    override fun onAdHidden(ad: MaxAd) {

    }

    override fun onAdExpanded(ad: MaxAd) {

    }

    override fun onAdCollapsed(ad: MaxAd) {

    }


}
