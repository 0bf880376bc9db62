/*
 * A house ad as the DorvaDor house-ad server answers it (JSON, read with Gson). An HTML ad (banner
 * or interstitial) fills html and size; a native ad fills the asset fields. Every field may be
 * missing from the answer, so all are nullable.
 */
package com.dorvador.sdk.mediation.dorvador

import com.dorvador.sdk.mediation.AdType

data class Ad(
    val type: AdType? = null,
    val html: String? = null,
    val size: Size? = null,
    val ecpm: Double? = null,
    val tracking: Tracking? = null,
    val title: String? = null,
    val body: String? = null,
    val cta: String? = null,
    val logo: String? = null,
    val dspBranding: DSPBranding? = null,
    val mainImage: String? = null,
    val destUrl: String? = null
) {
    /** Display size in dp. */
    data class Size(val width: Int? = null, val height: Int? = null)

    /** Tracker URLs called on a click and on an impression. */
    data class Tracking(val click: List<String>? = null, val impression: List<String>? = null)
}
