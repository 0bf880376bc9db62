package com.dorvador.sdk.mediation

/**
 * Interstitial paid-revenue hook that ignores all three of its arguments.
 */
object NoOpInterstitialHandler : (Double, String, String) -> Unit {
    override fun invoke(p1: Double, p2: String, p3: String) {}
}
