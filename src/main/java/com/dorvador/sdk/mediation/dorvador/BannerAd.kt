/*
 * Holds a banner's HTML markup and its display width and height.
 */
package com.dorvador.sdk.mediation.dorvador

data class BannerAd(
    val htmlContent: String,
    val width: Int,
    val height: Int
)
