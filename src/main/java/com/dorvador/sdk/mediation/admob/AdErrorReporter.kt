package com.dorvador.sdk.mediation.admob

import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.MediationAdLoadCallback

/** Reports an adapter's own failure, such as a show without an Activity, through the ad's load callback. */
object AdErrorReporter {
    fun report(code: Int, message: String, callback: MediationAdLoadCallback<*, *>) {
        callback.onFailure(AdError(code, message))
    }
}
