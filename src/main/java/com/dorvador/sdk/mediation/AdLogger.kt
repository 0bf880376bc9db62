/*
 * Formats an SDK event as one space-separated key=value line and writes it at info level under
 * TAG.
 */
package com.dorvador.sdk.mediation

import android.util.Log

/** Writes each SDK event as one line to Android's log. */
object AdLogger {
    const val TAG = "DorvaDorAdLogger"

    fun logEvent(
        requestId: String,
        eventType: EventType,
        adType: AdType? = null,
        placement: String? = null,
        adUnitId: String? = null,
        sdk: SDK? = null,
        configuration: MediationAdConfiguration? = null,
        extras: Map<String, String>? = null
    ) {
        // A null field prints as null, and the extras part is appended only when a map is passed.
        // The configuration argument does not appear in the line.
        val line = "event=$eventType requestId=$requestId placement=$placement adUnit=$adUnitId " +
            "network=$sdk adType=$adType" + (extras?.let { " extras=$it" } ?: "")
        Log.i(TAG, line)
    }
}
