/*
 * Holds the bid price text taken from the server JSON.
 */
package com.dorvador.sdk.mediation.gam.adapter

data class ServerParameter(
    val yieldGroupBidPriceRange: String? = null
)
