package com.dorvador.sdk.mediation.amazon

import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.SDKUtilities
import com.dorvador.sdk.mediation.MediationAdConfiguration

/** One Amazon price point of the served price points file, and the eCPM it stands for. */
data class PricePoints(val pricePoint: String, val price: Double)

/** The eCPM of the bid's price point, or null when the served price points do not name it. */
fun getECPMFromPricePoints(configuration: MediationAdConfiguration, response: DTBAdResponse): Double? {
    val pricePoint = SDKUtilities.getPricePoint(response)
    return configuration.pricePoints?.firstOrNull { it.pricePoint == pricePoint }?.price
}
