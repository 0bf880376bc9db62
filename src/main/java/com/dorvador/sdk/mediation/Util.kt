/*
 * Builds remote config URLs, picks banner AdSize arrays from a MediationAdConfiguration, and
 * converts revenue, targeting and price values; all of it is stateless except the base URL, which
 * a system property can override. Banner sizes come from the adaptive type first and from
 * configured sizes only as a fallback.
 */
package com.dorvador.sdk.mediation

import android.content.Context
import android.util.TypedValue
import com.google.android.gms.ads.AdSize
import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.ranges.ClosedFloatingPointRange

/** The system property that points the config base at another server, such as a local stand-in. */
const val CONFIG_BASE_URL_PROPERTY = "dorvador.configBaseUrl"

/**
 * The property is read on every call, so setting it before a URL is built is enough to redirect
 * it.
 */
fun configBaseUrl(): String = System.getProperty(CONFIG_BASE_URL_PROPERTY) ?: "https://config.example/unity/"

/**
 * For package "com.foo.app" this gives the base followed by "com_foo_app_1.0.19.txt".
 */
fun createConfigUrl(context: Context) =
    configBaseUrl() + getUrlParams(context) + ".txt"

fun createConfigUrlAmazon(context: Context) =
    configBaseUrl() + getUrlParams(context) + "_amzpp.txt"

/**
 * Both width and height must be positive; otherwise this falls back to the fixed banner size.
 */
private fun getInlineAdSize(adWidth: Int?, maxAdHeight: Int?): Array<AdSize> {
    return if (adWidth == null || maxAdHeight == null || adWidth <= 0 || maxAdHeight <= 0) {
        arrayOf(AdSize.BANNER)
    } else {
        arrayOf(
            AdSize.getInlineAdaptiveBannerAdSize(adWidth, maxAdHeight)
        )
    }
}

private fun getAnchoredAdSize(adWidth: Int?, configuration: MediationAdConfiguration): Array<AdSize> {
    return (if (adWidth == null || adWidth <= 0) {
        arrayOf(AdSize.BANNER)
    } else {
        arrayOf(
            AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                configuration.context, adWidth
            )
        )
    })
}

private fun getCurrentOrientationInlineAdSize(adWidth: Int?, configuration: MediationAdConfiguration): Array<AdSize> {
    return (if (adWidth == null || adWidth <= 0) {
        arrayOf(AdSize.BANNER)
    } else {
        arrayOf(
            AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(
                configuration.context, adWidth
            )
        )
    })
}

/**
 * Each recognised adaptive type always yields exactly one size, so the fallback below only runs
 * for an unknown or null type.
 */
fun getBannerAdSizes(
    adWidth: Int?,
    adHeight: Int?,
    configuration: MediationAdConfiguration
): Array<AdSize> {
    var sizes: Array<AdSize>
    when (configuration.adaptiveType) {
        "Anchored" -> sizes = arrayOf(
            *getAnchoredAdSize(adWidth, configuration)
        )

        "CurrentOrientationInline" -> sizes = arrayOf(
            *getCurrentOrientationInlineAdSize(adWidth, configuration)
        )

        "Inline" -> sizes = arrayOf(
            *getInlineAdSize(adWidth, adHeight)
        )

        else -> sizes = emptyArray<AdSize>()
    }

    // A null adSize list gives 320x50, while an empty list leaves the result empty.
    if (sizes.isEmpty()) {
        sizes = configuration.adSize
            ?.map {
                AdSize(it.width, it.height)
            }
            ?.toTypedArray()
            ?: arrayOf(AdSize(320,50))
    }
    return sizes

}



fun getPkgName(context: Context): String {
    return context.packageName.replace('.', '_')
}

fun getBuildVersion(): String {
    return "1.0.19"
}

fun getUrlParams(context: Context): String {
    return getPkgName(context) + "_" + getBuildVersion()
}
/**
 * The result is truncated, not rounded: 50 dp at density 2.625 gives 131.25 px, returned as 131.
 */
fun Context.dpToPx(dp: Int): Int {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), resources.displayMetrics
    ).toInt()
}

/**
 * ADMOB and GAM values shrink a millionfold (2,500,000 becomes 2.5), the listed SDKs a
 * thousandfold (2.5 becomes 0.0025), and any other SDK passes through unchanged.
 */
fun getRevenuePerImpression (revenue: Double, sdk: SDK): Double {
    return when (sdk) {
        SDK.ADMOB, SDK.GAM -> { revenue / 1_000_000.0 }
        SDK.DORVADOR, SDK.IRONSOURCE, SDK.AMAZON_DIRECT, SDK.AMAZON -> {  revenue / 1000.0 }
        else -> revenue
    }
}
/**
 * With length 2 and value 0.0025, the shift gives 2500 and the scale gives "2500.00".
 */
fun getFirstFewDecimalDigitsAsString(length: Int, value: Double): String {
    // takes the value as printed (0.3, not its binary expansion), shifts the decimal point six
    // places right, then truncates to the given scale
    return BigDecimal.valueOf(value).movePointRight(6).setScale(length, RoundingMode.DOWN).toPlainString()
}

fun MediationAdConfiguration.getAdRequestAsMap(
    adTargeting: Map<String, String?>?
): Map<String, Any> {
    val map = mutableMapOf<String, Any>()
    // Null targeting values are skipped, because the map only holds non-null values.
    adTargeting?.forEach { (key, value) ->
        if (value != null) {
            map[key] = value
        }
    }
    // Custom targeting is written after adTargeting, so it wins on duplicate keys.
    customTargetingValues?.forEach { (key, value) ->
        map[key] = value
    }
    // Written last, so it replaces any "publisher_provided_id" key from either source.
    publisherProvidedId?.let {
        map["publisher_provided_id"] = it
    }
    return map
}

fun parsePriceRange(priceRange: String?): ClosedFloatingPointRange<Double>? {
    return try {
        if (priceRange.isNullOrBlank()) return null

        // Parts that are not numbers are dropped here, before the count check.
        val parts = priceRange.split("-")
            .mapNotNull { it.trim().toDoubleOrNull() }

        // "0.5-2" yields 0.5..2.0; "2-1" (reversed) and "1-2-3" (three numbers) yield null.
        if (parts.size == 2 && parts[0] <= parts[1]) {
            parts[0]..parts[1]
        } else {
            null
        }
    } catch (e: Exception) {
        null
    }
}
