/*
 * Carries the settings for one mediated ad request. Apart from the first five fields, every
 * property is optional and defaults to null, zero or false.
 */
package com.dorvador.sdk.mediation

import android.content.Context
import com.dorvador.sdk.mediation.amazon.PricePoints

/**
 * As a data class it gets copy, equals and hashCode over all fields. Four fields are var, so they
 * can change after construction.
 */
data class MediationAdConfiguration(
    val reqId: String,
    val placement: Placement,
    val sdk_name: SDK,
    val context: Context,
    val adUnitId: String,
    val adTargeting: MutableMap<String, String?>? = null,
    val adSlot: String? = null,
    val nativeCustomFormatId: List<String>? = null,
    val minAdDuration: Int? = null,
    val maxAdDuration: Int? = null,
    val adSize: List<MediationAdSize>? = null,
    val publisherProvidedId: String? = null,
    val customTargetingValues: Map<String, String>? = null,
    val pricePoints: List<PricePoints>? = null,
    val adaptiveAdWidth: Int? = null,
    val adaptiveType: String? = null,
    val adaptiveAdHeight: Int? = null,
    val ttl: Long = 0, // time to live
    val mmPartner: String? = null,
    var isHeadersBinding: Boolean = false,
    val eCPM: Double? = null,
    var contentUrl: String? = null,
    var enableRefresh: Boolean? = null,
    var fromCustomAdapter: Boolean = false
)
