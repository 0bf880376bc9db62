/*
 * Holds an interstitial's HTML markup; the view shows it full size.
 */
package com.dorvador.sdk.mediation.dorvador

data class InterstitialAd(
    val htmlContent: String
)
