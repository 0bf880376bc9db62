/*
 * Holds the optional yield-group bid price range string that the adapter's load methods report.
 */
package com.dorvador.sdk.mediation.admob.adapter

data class ServerParameter(
    val yieldGroupBidPriceRange: String? = null
)
