package com.dorvador.sdk.mediation

/**
 * Paid-revenue hook that ignores all three of its arguments.
 */
object NoOpAdLoadHandler : (Double, String, String) -> Unit {
    override fun invoke(p1: Double, p2: String, p3: String) {}
}
