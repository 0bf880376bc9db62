package com.dorvador.sdk.mediation

/**
 * Takes the floor, ad unit id and network; the body returns Unit.
 */
val AppOpenAdUnitValidator = { minFloor: Double, adUnitId: String, network: String ->
    }
