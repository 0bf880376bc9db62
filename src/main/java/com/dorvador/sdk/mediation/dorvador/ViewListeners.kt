/*
 * Events of the house-ad views, sent to the wrapper that owns the view.
 */
package com.dorvador.sdk.mediation.dorvador

interface DorvaDorBannerViewListener {
    fun onAdClicked()
    fun onAdImpression()
}

interface DorvaDorInterstitialViewListener {
    fun onAdClicked()
    fun onAdImpression()
}
