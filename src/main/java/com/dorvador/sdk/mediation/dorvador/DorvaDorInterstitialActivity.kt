/*
 * Shows the loaded house interstitial full screen: the ad view with a "Close" control above it.
 * Opening reports onAdOpened, and finishing (the control or Back) reports onAdClosed, both to the
 * loaded ad's mediation callback. The ad view reports the impression when it attaches.
 */
package com.dorvador.sdk.mediation.dorvador

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout

class DorvaDorInterstitialActivity : Activity() {
    private var shown = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val adView = DorvaDorInterstitialAd.interstitialAdView
        if (adView == null) {
            finish()
            return
        }
        (adView.parent as? ViewGroup)?.removeView(adView)
        val close = Button(this).apply {
            text = "Close"
            setOnClickListener { finish() }
        }
        setContentView(FrameLayout(this).apply {
            addView(adView, FrameLayout.LayoutParams(MATCH, MATCH))
            addView(close, FrameLayout.LayoutParams(WRAP, WRAP, Gravity.TOP or Gravity.END))
        })
        shown = true
        DorvaDorInterstitialAd.instance.mediationCallback?.onAdOpened()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (shown && isFinishing) {
            DorvaDorInterstitialAd.instance.mediationCallback?.onAdClosed()
        }
    }

    private companion object {
        const val MATCH = ViewGroup.LayoutParams.MATCH_PARENT
        const val WRAP = ViewGroup.LayoutParams.WRAP_CONTENT
    }
}
