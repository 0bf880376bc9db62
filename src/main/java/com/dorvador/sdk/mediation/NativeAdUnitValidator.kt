package com.dorvador.sdk.mediation

/**
 * Takes the floor, ad unit id and network; the body returns Unit.
 */
val NativeAdUnitValidator = { minFloor: Double, adUnitId: String, network: String ->
    }
