package com.dorvador.sdk.mediation

import android.content.Context
import com.dorvador.sdk.mediation.util.log

/** The SDK's entry point. */
object DorvaDor {
    internal var manager = DorvaDorMediationManager(MediationAdapterFactory)

    /** Fetches the remote config and initializes its networks once; every caller's listener gets the statuses. */
    @JvmStatic
    fun initializeSdk(context: Context, listener: InitializationListener) {
        manager.initialize(context.applicationContext, listener)
    }

    /** Marks this run as started by a custom adapter of Google's mediation. */
    @JvmStatic
    fun setFromCustomAdapter() {
        manager.fromCustomAdapter = true
    }

    /** Records the yield group's price range that a custom adapter read for an ad type. */
    @JvmStatic
    fun setCPM(range: String, type: AdType, sdk: SDK) {
        log("yield group price range $range for $type from $sdk")
        manager.priceRanges[type] = parsePriceRange(range)
    }
}
