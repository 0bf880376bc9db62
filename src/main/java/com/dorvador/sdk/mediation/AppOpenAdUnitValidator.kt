package com.dorvador.sdk.mediation

/**
 * Takes the paid revenue, ad unit id and network; the body returns Unit.
 */
val AppOpenAdUnitValidator = { value: Double, adUnitId: String, network: String ->
    }
