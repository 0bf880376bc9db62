/*
 * Starts the Google Mobile Ads SDK and, when it finishes, reports success to the mediation
 * callback. It then logs each adapter's initialization state from the SDK's current status.
 */
package com.dorvador.sdk.mediation.gam

import android.content.Context
import com.dorvador.sdk.mediation.InitializationCompleteCallback
import com.dorvador.sdk.mediation.util.log
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus

object InitializeCoroutine {
    fun initialize(context: Context, callback: InitializationCompleteCallback) {
        MobileAds.initialize(context) { status ->
            notifyInitialized(callback, status)
        }
    }

    private fun notifyInitialized(
        callback: InitializationCompleteCallback,
        status: InitializationStatus
    ) {
        callback.onInitializationSucceeded()
        // If the status or its adapter map is null, logging is skipped; otherwise each state name
        // is logged with its adapter key.
        MobileAds.getInitializationStatus()?.adapterStatusMap?.let {
            for (entry in it.entries) {
                log(entry.value.initializationState.name, entry.key)
            }
        }

    }
}
