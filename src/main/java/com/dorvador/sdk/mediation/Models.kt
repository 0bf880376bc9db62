package com.dorvador.sdk.mediation

enum class SDK { ADMOB, GAM, AMAZON, AMAZON_DIRECT, APPLOVIN, IRONSOURCE, LIFTOFF, META, DORVADOR }

enum class AdType {
    BANNER, INTERSTITIAL, REWARDED, REWARDED_INTERSTITIAL, NATIVE, NATIVE_CUSTOM, APP_OPEN, UNIFIED, UNIFIED_AOI
}

enum class EventType {
    AD_OPPORTUNITY, AD_REQUEST, AD_REQUEST_ADAPTER, AD_RESPONSE, AD_CACHED, AD_IMPRESSION, AD_CLICKED, AD_ECPM, EXCEPTION
}

data class AdError(val code: Int, val message: String?)

data class Reward(val amount: Int)

/** One network's outcome of initializeSdk, as the InitializationListener gets it. */
data class AdapterStatus(val adapterName: String, val status: String)

fun interface InitializationListener {
    fun onInitializationComplete(adapterStatus: List<AdapterStatus>)
}

/** The remote config, as the server sends it once decoded. */
data class AdConfiguration(
    val config: Config,
    val placements: List<Placement>
)

data class Config(
    val loadAdSequential: Boolean? = null,
    val enableBackfillAdRequestOnAdImpression: Boolean? = null,
    val targeting: Targeting? = null,
    /** Each network's app key, by SDK name, handed to its initialization. */
    val appKeys: Map<String, String>? = null
)

data class Targeting(val enabledTargetingSets: List<String>? = null)

/** A placement and the networks it loads through, in order of priority (lowest first). */
data class Placement(
    val id: String,
    val sdkAdapters: List<SdkAdapter>
)

/** A size of the config; for Amazon, id is the slot UUID. */
data class Size(val width: Int, val height: Int, val id: String? = null)

data class MediationAdSize(val width: Int, val height: Int, val id: String)

interface AdConfigurationProvider {
    val adConfiguration: AdConfiguration?
}

/** A loaded ad waiting in the manager's cache. */
data class CacheEntry(
    val sdkPriority: Double,
    val adTypePriority: Double,
    val ad: Ad,
    val timestampMillis: Long,
    val adUnitId: String,
    val placementId: String,
    val isHeadersBinding: Boolean
)

/** Key of an ad unit's view count. */
data class AdCacheMap(val adUnitId: String, val placementId: String, val sdkName: String)

/** What one adapter's load answered. */
sealed interface AdLoadResult
data class AdSuccess(val entry: CacheEntry) : AdLoadResult
data class AdFailure(val error: AdError) : AdLoadResult
typealias AdapterResponseInfo = AdLoadResult
