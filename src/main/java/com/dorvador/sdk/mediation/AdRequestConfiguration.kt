package com.dorvador.sdk.mediation

import android.content.Context

/**
 * One ad request for a placement. Its identity keys the listeners of the loader that runs it, so
 * two requests for the same placement stay apart.
 */
class AdRequestConfiguration private constructor(
    val context: Context,
    val placement: String
) {
    /**
     * The price range a custom adapter recorded for this placement's ad type (DorvaDor.setCPM), or
     * null when the request is not tied to a yield group.
     */
    val yieldGroupBidPriceRange: ClosedFloatingPointRange<Double>?
        get() = DorvaDor.manager.yieldGroupBidPriceRange(placement)

    class Builder internal constructor(private val context: Context, private val placementId: String) {
        fun build() = AdRequestConfiguration(context, placementId)
    }

    companion object {
        @JvmStatic
        fun builder(context: Context, placementId: String) = Builder(context, placementId)
    }
}
