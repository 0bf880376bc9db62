/*
 * Drives the SDK from a single coroutine scope. initialize fetches and decodes the remote config
 * and starts a separate fetch of price points. It then creates and initializes, in parallel, every
 * network named in any placement, and reports their statuses. A load runs a priority waterfall
 * over the placement's units: each step suspends until the adapter's callback resumes it, and the
 * first success goes into the cache and ends the loop. Cached ads are taken out by placement,
 * freshness and an optional price range, and cacheAd refills the cache in the background.
 */
package com.dorvador.sdk.mediation

import android.content.Context
import com.dorvador.sdk.mediation.amazon.PricePoints
import com.dorvador.sdk.mediation.analytics.ULID
import com.dorvador.sdk.mediation.gam.targeting.TargetingEngine
import com.dorvador.sdk.mediation.internal.EncryptionUtils
import com.dorvador.sdk.mediation.remote_config.EncryptionUtil
import com.dorvador.sdk.mediation.util.log
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext

/**
 * Initializes the networks from the remote config, loads placements through them by priority,
 * keeps the loaded ads in a cache and hands them to the app's listeners. Everything but the
 * network fetches runs on the main thread.
 */
class DorvaDorMediationManager internal constructor(
    private val adapterFactory: AdapterFactory
) : AdConfigurationProvider {

    /**
     * SupervisorJob keeps one failed load or cacheAd from cancelling the others. An uncaught
     * exception, such as the unsupported-type throw in loadIntoCache, ends only its own coroutine
     * and is logged by the handler.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main + CoroutineExceptionHandler { _, e ->
        log("request failed: ${e.message}", "DorvaDorMediationManager")
    })
    private val gson = Gson()
    /**
     * Set by the first initialize and never cleared, so every later call only waits on it.
     */
    private var initJob: Job? = null
    /**
     * Started inside initJob. cacheAd waits for it, but the initialization listener can be called
     * before it finishes.
     */
    private var preloadJob: Job? = null
    private var adapterStatuses: List<AdapterStatus> = emptyList()
    /**
     * Each adapter is stored before its network's init call, so an adapter whose initialization
     * failed stays here and the waterfall still uses it.
     */
    private val adapters = mutableMapOf<SDK, Adapter>()
    /**
     * Expired entries are removed lazily by getAdOrNullFromCache; no timer removes them.
     */
    internal val cache = mutableListOf<CacheEntry>()
    private var targetingEngine: TargetingEngine? = null
    private var publisherProvidedId: String? = null

    override var adConfiguration: AdConfiguration? = null
        private set
    internal var pricePoints: List<PricePoints>? = null
        private set
    /**
     * Read when initialize builds each MediationConfiguration and again for every ad
     * configuration. It must be set before initializeSdk if networks are to see it at init.
     */
    internal var fromCustomAdapter = false
    /**
     * Keyed by ad type, not by placement, so the last setCPM for a type applies to every placement
     * that uses that type.
     */
    internal val priceRanges = mutableMapOf<AdType, ClosedFloatingPointRange<Double>?>()
    internal val adUnitViewCounts = mutableMapOf<AdCacheMap, Int>()
    /**
     * AdRequestConfiguration does not override equals, so keys compare by identity and each built
     * request maps to its own loader.
     */
    val listenersMap = mutableMapOf<AdRequestConfiguration, DorvaDorAdLoader>()
    val mutex = Mutex()

    internal fun initialize(context: Context, listener: InitializationListener) {
        // A second call waits and then reports the stored statuses, even after initialization has
        // finished. Its context is not used.
        val running = initJob
        if (running != null) {
            scope.launch {
                running.join()
                listener.onInitializationComplete(adapterStatuses)
            }
            return
        }
        initJob = scope.launch {
            // A failed fetch or decode leaves null here. The network list is then empty, and the
            // listener gets an empty status list.
            val configuration = fetchAndDecode(createConfigUrl(context), context)
                ?.let { gson.fromJson(it, AdConfiguration::class.java) }
            adConfiguration = configuration
            targetingEngine = TargetingEngine(context, this@DorvaDorMediationManager)
            // The publisher id is generated once with ULID and persisted, so later launches reuse
            // the same value.
            publisherProvidedId = context.getSharedPreferences("dorvador", Context.MODE_PRIVATE).run {
                getString("ppid", null) ?: ULID.generate().also { edit().putString("ppid", it).apply() }
            }
            preloadJob = scope.launch {
                pricePoints = fetchAndDecode(createConfigUrlAmazon(context), context)
                    ?.let { gson.fromJson(it, PricePointsFile::class.java).pricePoints }
            }
            // A unit may group child units. A group contributes its children, and a unit without
            // children contributes itself. distinct makes a network used by several placements
            // initialize once.
            val networks = configuration?.placements.orEmpty()
                .flatMap { placement -> placement.sdkAdapters.flatMap { it.sdkAdapters ?: listOf(it) } }
                .map { it.name }.distinct()
            // Each network initializes in its own async child, and awaitAll keeps the statuses in
            // config order. A thrown exception or a failed Result becomes FAILED: plus its message
            // instead of failing the whole initialization.
            adapterStatuses = networks.map { sdk ->
                async {
                    val result = runCatching {
                        val adapter = adapterFactory.createAdapter(sdk).also { adapters[sdk] = it }
                        val mediationConfiguration =
                            MediationConfiguration(fromCustomAdapter, configuration?.config?.appKeys?.get(sdk.name))
                        initializeSdkAndAwait(adapter, context, mediationConfiguration, sdk.name).getOrThrow()
                    }
                    AdapterStatus(sdk.name, if (result.isSuccess) "READY" else "FAILED: ${result.exceptionOrNull()?.message}")
                }
            }.awaitAll()
            // This runs after every network has reported, but possibly before preloadJob has
            // stored the price points.
            listener.onInitializationComplete(adapterStatuses)
        }
    }

    private class PricePointsFile(val pricePoints: List<PricePoints>?)

    /**
     * Any failure in connecting, reading or decrypting is logged and yields null instead of
     * throwing. The connection is disconnected in every case.
     */
    private suspend fun fetchAndDecode(url: String, context: Context): JsonObject? = withContext(Dispatchers.IO) {
        runCatching {
            val connection = URL(url).openConnection() as HttpURLConnection
            try {
                val text = connection.inputStream.bufferedReader().use { it.readText() }
                EncryptionUtil.decryptAndDecompress(text, EncryptionUtils.getSecretKey(context))
            } finally {
                connection.disconnect()
            }
        }.onFailure { log("could not fetch $url: ${it.message}", "DorvaDorMediationManager") }.getOrNull()
    }

    /**
     * Returns at once when initialize was never called, because initJob is still null then.
     */
    suspend fun ensureSdkIsInitialized() {
        initJob?.join()
    }

    suspend fun ensurePreloadJobCompleted() {
        preloadJob?.join()
    }

    /**
     * Returns at once; LoadAdCoroutine runs later on the scope.
     */
    internal fun loadAd(configuration: AdRequestConfiguration, mediationAdListener: MediationAdListener) {
        scope.launch { LoadAdCoroutine(this@DorvaDorMediationManager, configuration, mediationAdListener) }
    }

    fun findPlacementById(configuration: AdConfiguration, placementId: String): Placement? =
        configuration.placements.firstOrNull { it.id == placementId }

    /**
     * Walks the placement's top-level units in config order. It returns the range recorded for the
     * first unit whose type names an AdType and has a non-null range. For example, a BANNER unit
     * followed by a NATIVE unit, with a range recorded only for NATIVE, gives the NATIVE range.
     */
    internal fun yieldGroupBidPriceRange(placementId: String): ClosedFloatingPointRange<Double>? {
        val placement = adConfiguration?.let { findPlacementById(it, placementId) } ?: return null
        return placement.sdkAdapters.firstNotNullOfOrNull { unit ->
            AdType.entries.firstOrNull { it.name == unit.type }?.let { priceRanges[it] }
        }
    }

    private fun CacheEntry.isExpired(now: Long) = now - timestampMillis > ad.ttl * 60_000

    /**
     * Checks only freshness: it removes nothing and ignores price ranges. So it can return true
     * while getAdOrNullFromCache with a range returns null.
     */
    fun doesAdExistsInCache(placement: Placement): Boolean {
        val now = System.currentTimeMillis()
        return cache.any { it.placementId == placement.id && !it.isExpired(now) }
    }

    /** Takes the best fresh ad of the placement out of the cache; within a price range, only one priced inside it. */
    fun getAdOrNullFromCache(placement: Placement, yieldGroupBidPriceRange: ClosedFloatingPointRange<Double>?): CacheEntry? {
        val now = System.currentTimeMillis()
        // Prunes expired entries of every placement before choosing.
        cache.removeAll { it.isExpired(now) }
        val entry = cache
            .filter { it.placementId == placement.id }
            .filter { yieldGroupBidPriceRange == null || it.ad.eCPM?.let { price -> price in yieldGroupBidPriceRange } == true }
            .minWithOrNull(compareBy<CacheEntry> { it.sdkPriority }.thenBy { it.adTypePriority })
        // Removing the entry means a cached ad is handed out only once.
        entry?.let { cache.remove(it) }
        return entry
    }

    suspend fun dispatchAdLoadedEventFromAdsCache(
        adRequestUUID: String,
        placement: Placement,
        mediationAdListener: MediationAdListener,
        configuration: AdRequestConfiguration,
        processOnSuccessImmediately: Boolean
    ) {
        val dispatch = AdLoadedCoroutine(this, adRequestUUID, placement, mediationAdListener, configuration, true)
        // When processOnSuccessImmediately is true, the dispatch completes before this returns.
        // Otherwise it is launched on the scope and this returns at once.
        if (processOnSuccessImmediately) dispatch() else scope.launch { dispatch() }
    }

    /** Loads the request's placement into the cache, for the next request. */
    fun cacheAd(configuration: AdRequestConfiguration) {
        // Runs detached, so the caller never learns whether anything was cached.
        scope.launch {
            ensureSdkIsInitialized()
            ensurePreloadJobCompleted()
            // Stops silently when the config failed to load or the placement id is unknown.
            val config = adConfiguration ?: return@launch
            val placement = findPlacementById(config, configuration.placement) ?: return@launch
            // A fresh ULID keeps this background load's log events apart from those of the app's
            // request.
            loadIntoCache(configuration, placement, ULID.generate())
        }
    }

    /**
     * When the flag is off this does nothing, because loadAdsForPlacement refills the cache right
     * after a fresh load instead.
     */
    fun cacheAdAfterAdImpression(configuration: AdRequestConfiguration) {
        if (adConfiguration?.config?.enableBackfillAdRequestOnAdImpression == true) {
            cacheAd(configuration)
        }
    }

    fun incrementAdUnitViewCount(adUnit: AdCacheMap) {
        adUnitViewCounts[adUnit] = (adUnitViewCounts[adUnit] ?: 0) + 1
    }

    suspend fun loadAdsForPlacement(
        configuration: AdRequestConfiguration,
        mediationAdListener: MediationAdListener,
        placement: Placement,
        adRequestUUID: String
    ) {
        // loadIntoCache has already added the winning ad to cache before AdLoadedCoroutine runs.
        if (loadIntoCache(configuration, placement, adRequestUUID)) {
            AdLoadedCoroutine(this, adRequestUUID, placement, mediationAdListener, configuration, false)()
            // As after serving a cached ad: the cache is refilled now, or after the impression.
            if (adConfiguration?.config?.enableBackfillAdRequestOnAdImpression != true) cacheAd(configuration)
        } else {
            // Reported only after every unit in the waterfall has failed to load.
            mediationAdListener.onFailure(AdError(3, "No Fill"))
        }
    }

    /** The waterfall: each network of the placement in order of priority until one loads. */
    private suspend fun loadIntoCache(request: AdRequestConfiguration, placement: Placement, requestId: String): Boolean {
        // For example, unit A (priority 2) and group G (priority 1) with children c1 (priority 5)
        // and c2 (priority 3) flatten to G/c2 (1, 3), then G/c1 (1, 5), then A (2, 2). A plain
        // unit uses its own priority for both values.
        val units = placement.sdkAdapters.sortedBy { it.priority }.flatMap { unit ->
            unit.sdkAdapters?.sortedBy { it.priority }?.map { Triple(unit.priority, it.priority, it) }
                ?: listOf(Triple(unit.priority, unit.priority, unit))
        }
        for ((sdkPriority, adTypePriority, unit) in units) {
            // Normally created during initialize. A network absent from the config at init time is
            // created here, without an initialization call.
            val adapter = adapters.getOrPut(unit.name) { adapterFactory.createAdapter(unit.name) }
            val configuration = mediationAdConfiguration(request, placement, unit, requestId)
            // Each branch suspends until its callback resumes it. A type string that matches no
            // branch throws, so the remaining units are not tried for this request.
            val result = when (unit.type) {
                AdType.BANNER.name -> suspendCancellableCoroutine { continuation ->
                    adapter.loadBannerAd(configuration, CacheAdLoadCallback(continuation, sdkPriority, adTypePriority,
                        configuration, request, AdType.BANNER, this))
                }
                AdType.REWARDED_INTERSTITIAL.name -> suspendCancellableCoroutine { continuation ->
                    adapter.loadRewardedInterstitialAd(configuration, CacheAdLoadCallback(continuation, sdkPriority,
                        adTypePriority, configuration, request, AdType.REWARDED_INTERSTITIAL, this))
                }
                AdType.INTERSTITIAL.name ->
                    loadInterstitialAdAwait(configuration, adapter, sdkPriority, adTypePriority, request, this)
                AdType.REWARDED.name -> loadRewardedAd(configuration, adapter, sdkPriority, adTypePriority, request, this)
                AdType.NATIVE.name -> loadNativeAdAwait(configuration, adapter, sdkPriority, adTypePriority, request, this)
                AdType.NATIVE_CUSTOM.name ->
                    loadNativeCustomFormatAdAwait(configuration, adapter, sdkPriority, adTypePriority, request, this)
                AdType.UNIFIED.name -> loadUnifiedAd(configuration, adapter, sdkPriority, adTypePriority, request, this)
                AdType.UNIFIED_AOI.name -> loadUnifiedAoiAd(configuration, adapter, sdkPriority, adTypePriority, request, this)
                AdType.APP_OPEN.name -> AppOpenAdLoader(sdkPriority, adTypePriority, request, this, adapter, configuration)()
                else -> throw IllegalStateException("Unsupported ad type")
            }
            // Only AdSuccess stops the loop; any other result moves on to the next unit.
            if (result is AdSuccess) {
                cache.add(result.entry)
                AdLogger.logEvent(requestId, EventType.AD_CACHED, result.entry.ad.adType, placement.id, unit.adUnitId, unit.name)
                return true
            }
        }
        return false
    }

    private fun mediationAdConfiguration(
        request: AdRequestConfiguration,
        placement: Placement,
        unit: SdkAdapter,
        requestId: String
    ): MediationAdConfiguration {
        // Empty until initialize has created the TargetingEngine.
        val targeting = targetingEngine?.targetingData.orEmpty()
        val metrics = request.context.resources.displayMetrics
        // adaptiveAdWidth is the screen width in dp, truncated: 1080 px at density 2.75 gives 392.
        // customTargetingValues drops null values, pricePoints is passed only to the two Amazon
        // networks, and adTargeting is a new mutable copy for each request.
        return MediationAdConfiguration(
            reqId = requestId,
            placement = placement,
            sdk_name = unit.name,
            context = request.context,
            adUnitId = unit.adUnitId,
            adTargeting = targeting.toMutableMap(),
            adSlot = unit.adSlot,
            nativeCustomFormatId = unit.nativeCustomFormatId,
            minAdDuration = unit.minAdDuration,
            maxAdDuration = unit.maxAdDuration,
            adSize = unit.sizes?.map { MediationAdSize(it.width, it.height, it.id ?: unit.adSlot) },
            publisherProvidedId = publisherProvidedId,
            customTargetingValues = targeting.filterValues { it != null }.mapValues { it.value!! },
            pricePoints = pricePoints.takeIf { unit.name == SDK.AMAZON || unit.name == SDK.AMAZON_DIRECT },
            adaptiveAdWidth = (metrics.widthPixels / metrics.density).toInt(),
            adaptiveType = unit.adaptive,
            adaptiveAdHeight = unit.sizes?.firstOrNull()?.height,
            ttl = unit.ttl,
            mmPartner = unit.mmpartner,
            isHeadersBinding = unit.isHeadersBinding,
            eCPM = unit.eCPM,
            contentUrl = unit.descriptionUrl,
            enableRefresh = unit.enableRefresh,
            fromCustomAdapter = fromCustomAdapter
        )
    }
}
