package com.dorvador.sdk.mediation

/**
 * Takes the floor, ad unit id and network; the body returns Unit.
 */
val NativeCustomAdUnitValidator = { minFloor: Double, adUnitId: String, network: String ->
}
