/*
 * Accepts a paid-event value, ad unit id and network, and ignores all three.
 */
package com.dorvador.sdk.mediation

internal object NativeAdPaidEventListener : (Double, String, String) -> Unit {

    override fun invoke(value: Double, adUnitId: String, network: String) {
        // Intentionally does nothing.
    }

}
