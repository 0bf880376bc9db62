/*
 * Builds an Ad Manager request from a mediation configuration, setting the publisher-provided ID
 * only when one is present.
 */
package com.dorvador.sdk.mediation.gam

import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.getAdRequestAsMap
import com.google.android.gms.ads.admanager.AdManagerAdRequest

fun MediationAdConfiguration.getAdRequest(adTargeting: Map<String, String?>?): AdManagerAdRequest {
    val builder = AdManagerAdRequest.Builder()
    getAdRequestAsMap(adTargeting).forEach { (key, value) -> builder.addCustomTargeting(key, value.toString()) }
    publisherProvidedId?.let { builder.setPublisherProvidedId(it) }
    return builder.build()
}
