/*
 * Holds one ad source's settings (SDK, unit id, priority, sizes, durations, targeting flags) as an
 * immutable value, which can nest further adapters through sdkAdapters; ttl defaults to 59.
 */
package com.dorvador.sdk.mediation

data class SdkAdapter(
    val name: SDK,
    val adUnitId: String,
    val nativeCustomFormatId: List<String>? = null,
    val priority: Double,
    val type: String?,
    val sizes: List<Size>? = null,
    val ttl: Long = 59,
    val mmpartner: String? = null,
    val adaptive: String? = null,
    val descriptionUrl: String,
    val adSlot: String,
    val minAdDuration: Int,
    val maxAdDuration: Int,
    val sdkAdapters: List<SdkAdapter>? = null,
    val eCPM: Double? = null,
    val enableRefresh: Boolean? = null,
    val isHeadersBinding: Boolean = false
)
