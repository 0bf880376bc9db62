/*
 * Wraps one AdMob app open ad so the mediation layer can load, show and track it. loadAd passes
 * this object to AppOpenAd.load as its load callback, and onAdLoaded stores the ad, attaches
 * full-screen listeners and reports success. The MediationAppOpenCallback returned by
 * callback.onSuccess then receives every later show, click, close and revenue event. After a
 * dismissal the instance reloads itself, cycling through load and show repeatedly; only the first
 * load answers the load callback.
 */
package com.dorvador.sdk.mediation.admob

import android.app.Activity
import android.content.Context

import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationAppOpenAd
import com.dorvador.sdk.mediation.MediationAppOpenCallback
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.getRevenuePerImpression
import com.dorvador.sdk.mediation.gam.getAdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd

class AdMobAppOpenAd(
    private val configuration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationAppOpenAd, MediationCallback>
) : AppOpenAd.AppOpenAdLoadCallback(), MediationAppOpenAd {

    /**
     * Set in onAdLoaded and cleared on dismissal or a failed show, so between those points and the
     * next load, showAd has no ad to present.
     */
    private var appOpenAd: AppOpenAd? = null

    override var mediationCallback: MediationAppOpenCallback? = null
    override val adType: AdType = AdType.APP_OPEN
    override val adUnit: String?
        get() = configuration.adUnitId
    override val sdk: SDK = SDK.ADMOB
    override val ttl: Long = configuration.ttl
    override var eCPM: Double? = configuration.eCPM
    /** Set by the first successful load; a reload after a dismissal does not answer the load again. */
    private var loadAnswered = false

    fun loadAd() {
        AppOpenAd.load(
            configuration.context,
            configuration.adUnitId,
            configuration.getAdRequest(configuration.adTargeting),
            this
        )
    }

    /**
     * Load failures become a mediation AdError carrying AdMob's code and message; no retry happens
     * here.
     */
    override fun onAdFailedToLoad(error: LoadAdError) {
        super.onAdFailedToLoad(error)
        if (!loadAnswered) callback.onFailure(AdError(error.code, error.message))
    }

    override fun destroy() {
        // No extra destroy logic needed for app open ads
    }

    override fun showAd(context: Context) {
        // AdMob's show call needs an Activity; any other Context is reported as failure code 101
        // without touching the ad.
        if (context is Activity) {
            appOpenAd?.let {
                it.show(context)
                mediationCallback?.onAdOpened()
            }
        } else {
            mediationCallback?.onFailure(AdError(101, "Activity context is required"))
        }
    }

    override fun onAdLoaded(ad: AppOpenAd) {
        super.onAdLoaded(ad)
        appOpenAd = ad
        // The listener reads mediationCallback when each event fires, so it uses the callback
        // assigned at the end of onAdLoaded.
        ad?.setFullScreenContentCallback(object : FullScreenContentCallback() {
            override fun onAdClicked() {
                mediationCallback?.onAdClicked()
            }

            // The reload that follows ends in onAdLoaded again, which keeps mediationCallback.
            override fun onAdDismissedFullScreenContent() {
                appOpenAd = null
                mediationCallback?.onAdClosed()
                // Preload the next app open ad once this one is dismissed
                loadAd()
            }

            override fun onAdFailedToShowFullScreenContent(p0: com.google.android.gms.ads.AdError) {
                appOpenAd = null
                mediationCallback?.onFailure(AdError(p0.code, p0.message))
            }

            override fun onAdShowedFullScreenContent() {
                mediationCallback?.onAdImpression()

                // Inside this anonymous object plain this means the FullScreenContentCallback, so
                // outerThis names the wrapper. The paid listener is attached only once the ad has
                // shown, and it converts valueMicros through getRevenuePerImpression before
                // reporting.
                val outerThis = this@AdMobAppOpenAd
                ad.setOnPaidEventListener {
                    outerThis.mediationCallback?.onAdRevenuePaid(
                        getRevenuePerImpression(it.valueMicros.toDouble(), sdk = SDK.ADMOB),
                        outerThis.configuration.adUnitId,
                        SDK.ADMOB.name
                    )
                }
            }
        })
        // With the as? cast, a callback that is not a MediationAppOpenCallback leaves
        // mediationCallback null, and every later event is dropped.
        if (!loadAnswered) this.mediationCallback = callback.onSuccess(this) as? MediationAppOpenCallback
        loadAnswered = true
    }
}
