/*
 * A callback taking an eCPM, ad unit id and network name that ignores all three.
 */
package com.dorvador.sdk.mediation

internal object UnifiedNoOpCallback : (Double, String, String) -> Unit {
    override fun invoke(ecpm: Double, adUnitId: String, network: String) {
        // Intentionally does nothing
    }
}
