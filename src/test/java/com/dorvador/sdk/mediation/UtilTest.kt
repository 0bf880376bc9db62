/*
 * Tests the standalone helpers: price-range parsing, banner size choice, revenue scaling per
 * network, decimal formatting, the remote config encode and decode round trip, and the targeting
 * engine's key values. Each check calls the helper directly with set inputs, with no SDK start or
 * network.
 */
package com.dorvador.sdk.mediation

import android.os.Build
import com.dorvador.sdk.mediation.gam.targeting.TargetingEngine
import com.dorvador.sdk.mediation.remote_config.EncryptionUtil
import com.google.android.gms.ads.AdSize
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The first commit's pure rules that the jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class UtilTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * An ADMOB configuration where only the adaptive type and the configured sizes change between
     * checks.
     */
    private fun configuration(adaptiveType: String?, sizes: List<MediationAdSize>?) = MediationAdConfiguration(
        "req", Placement("p", emptyList()), SDK.ADMOB, context, "unit", adaptiveType = adaptiveType, adSize = sizes
    )

    @Test
    fun parsePriceRangeNeedsTwoNumbersLowFirst() {
        // Spaces around the numbers are trimmed.
        assertEquals(1.5..3.0, parsePriceRange(" 1.5 - 3 "))
        // A high end below the low end, the text "null", three parts, or null input each give no
        // range.
        assertNull(parsePriceRange("3-1.5"))
        assertNull(parsePriceRange("null"))
        assertNull(parsePriceRange("1-2-3"))
        assertNull(parsePriceRange(null))
    }

    @Test
    fun bannerSizesFollowTheAdaptiveTypeAndFallBack() {
        val configured = listOf(MediationAdSize(300, 250, "slot"))
        // "Inline" with a height uses the inline adaptive size for that width and height.
        assertArrayEquals(arrayOf(AdSize.getInlineAdaptiveBannerAdSize(360, 90)), getBannerAdSizes(360, 90, configuration("Inline", configured)))
        // Without a height, "Inline" falls back to BANNER and ignores the configured sizes.
        assertArrayEquals(arrayOf(AdSize.BANNER), getBannerAdSizes(360, null, configuration("Inline", configured)))
        assertArrayEquals(
            arrayOf(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, 360)),
            getBannerAdSizes(360, 50, configuration("Anchored", null))
        )
        // A width of 0 falls back to BANNER.
        assertArrayEquals(arrayOf(AdSize.BANNER), getBannerAdSizes(0, 50, configuration("CurrentOrientationInline", null)))
        // With no adaptive type, the configured sizes are used as given.
        assertArrayEquals(arrayOf(AdSize(300, 250)), getBannerAdSizes(360, 50, configuration(null, configured)))
        // An unknown adaptive type with no configured sizes gives 320×50.
        assertArrayEquals(arrayOf(AdSize(320, 50)), getBannerAdSizes(360, 50, configuration("Unknown", null)))
    }

    @Test
    fun revenuePerImpressionDependsOnTheNetwork() {
        // GAM divides by 1,000,000 (2,500,000 to 2.5), AMAZON by 1,000 (2.5 to 0.0025), and
        // APPLOVIN keeps the value.
        assertEquals(2.5, getRevenuePerImpression(2_500_000.0, SDK.GAM), 1e-12)
        assertEquals(0.0025, getRevenuePerImpression(2.5, SDK.AMAZON), 1e-12)
        assertEquals(2.5, getRevenuePerImpression(2.5, SDK.APPLOVIN), 1e-12)
    }

    @Test
    fun firstFewDecimalDigitsTruncate() {
        // The value is scaled by 1,000,000 and cut, not rounded: 0.00123456789 gives 1234.56789,
        // shown as "1234.5678".
        assertEquals("250000.00", getFirstFewDecimalDigitsAsString(2, 0.25))
        assertEquals("1234.5678", getFirstFewDecimalDigitsAsString(4, 0.00123456789))
        // Checks that 0.3 comes out as 300000.00 and not 299999.99.
        assertEquals("300000.00", getFirstFewDecimalDigitsAsString(2, 0.3))
    }

    @Test
    fun remoteConfigEncodingRoundTrips() {
        val json = """{"config":{"loadAdSequential":true},"placements":[]}"""
        val encoded = EncryptionUtil.encryptAndCompress(json, "key")
        // The decoded value's toString must match the original JSON text exactly.
        assertEquals(json, EncryptionUtil.decryptAndDecompress(encoded, "key").toString())
    }

    @Test
    fun targetingHoldsTheEnabledSetsAndOnlyActChanges() {
        val provider = object : AdConfigurationProvider {
            override val adConfiguration = AdConfiguration(
                Config(targeting = Targeting(listOf("ACT", "SDK", "MODEL", "OTHER"))), emptyList()
            )
        }
        val engine = TargetingEngine(context, provider)
        // ACT and OTHER start empty; SDK and MODEL are read from Build at construction.
        assertEquals(mapOf("ACT" to null, "SDK" to Build.VERSION.SDK_INT.toString(), "MODEL" to Build.MODEL, "OTHER" to null), engine.targetingData)
        // For ACT, "SEQUENTIAL" maps to "2"; the update to SDK below is ignored.
        engine.updateTargetingData("ACT", "SEQUENTIAL")
        engine.updateTargetingData("SDK", "PARALLEL")
        assertEquals("2", engine.targetingData["ACT"])
        assertEquals(Build.VERSION.SDK_INT.toString(), engine.targetingData["SDK"])
        // An ACT value with no mapping clears it.
        engine.updateTargetingData("ACT", "OTHER")
        assertNull(engine.targetingData["ACT"])
    }
}
