/*
 * Bridges each adapter's callback-style load and initialization to the manager's suspending
 * waterfall. AwaitLoadCallback resumes its continuation with AdSuccess or AdFailure and logs an
 * AD_RESPONSE event. On success it builds the format's receiver from the loader registered for the
 * request. Each subclass fixes the ad type used in logs, the listener it reads and the hooks it
 * wires in. InitializeSdkCallback does the same for network initialization, resuming with a
 * Result.
 */
package com.dorvador.sdk.mediation

import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

/**
 * Hands one adapter's load result to the suspended waterfall step: only the first result resumes
 * the continuation. On success it returns the receiver that routes the ad's events to the app's
 * listener for this request, with the hooks of a fresh load.
 */
internal abstract class AwaitLoadCallback<A : Ad>(
    private val continuation: CancellableContinuation<AdLoadResult>,
    private val sdkPriority: Double,
    private val adTypePriority: Double,
    protected val configuration: MediationAdConfiguration,
    protected val requestConfiguration: AdRequestConfiguration,
    protected val manager: DorvaDorMediationManager,
    private val adType: AdType
) : MediationAdLoadCallback<A, MediationCallback> {

    /**
     * Read when the ad arrives, not at construction, so it sees the loader that
     * DorvaDorAdLoader.loadAd registered. It is null when no loader is registered under this
     * request object, and receiver then returns null.
     */
    protected val loader: DorvaDorAdLoader?
        get() = manager.listenersMap[requestConfiguration]

    abstract fun receiver(ad: A): MediationCallback?

    override fun onFailure(adError: AdError?) {
        // Skips a second result and a step that was cancelled, because resuming a continuation
        // twice throws.
        if (!continuation.isCompleted) {
            // A null error becomes code 3 No Fill, the same error loadAdsForPlacement reports when
            // the whole waterfall fails.
            continuation.resume(AdFailure(adError ?: AdError(3, "No Fill")))
        }
        // Logged even when the step was already resumed, so late failures still appear in the log.
        // A null error prints as null.
        AdLogger.logEvent(
            configuration.reqId, EventType.AD_RESPONSE, adType, configuration.placement.id,
            configuration.adUnitId, configuration.sdk_name, extras = mapOf("errorLog" to adError.toString())
        )
    }

    override fun onSuccess(ad: A): MediationCallback? {
        // A late success returns null, so this ad gets no receiver and is neither cached nor
        // logged.
        if (continuation.isCompleted) return null
        // isExpired measures the ttl from this timestamp, and the entry's placement id comes from
        // the request.
        continuation.resume(
            AdSuccess(
                CacheEntry(
                    sdkPriority, adTypePriority, ad, System.currentTimeMillis(), configuration.adUnitId,
                    requestConfiguration.placement, configuration.isHeadersBinding
                )
            )
        )
        AdLogger.logEvent(
            configuration.reqId, EventType.AD_RESPONSE, adType, configuration.placement.id,
            configuration.adUnitId, configuration.sdk_name
        )
        // Null when the loader, or its listener for this format, is missing, which leaves the ad's
        // events without a receiver.
        return receiver(ad)
    }
}

internal class InterstitialAdCallback(
    continuation: CancellableContinuation<AdLoadResult>, sdkPriority: Double, adTypePriority: Double,
    configuration: MediationAdConfiguration, requestConfiguration: AdRequestConfiguration, manager: DorvaDorMediationManager
) : AwaitLoadCallback<MediationInterstitialAd>(
    continuation, sdkPriority, adTypePriority, configuration, requestConfiguration, manager, AdType.INTERSTITIAL
) {
    /**
     * Requires withInterstitialAdEventsListener on the loader; without it the receiver is null.
     */
    override fun receiver(ad: MediationInterstitialAd) = loader?.interstitialAdEventsListener?.let {
        InterstitialAdListenerReceiver(
            it, InterstitialClickLambda(configuration),
            InterstitialImpressionLambda(requestConfiguration, manager, configuration), NoOpInterstitialHandler
        )
    }
}

internal class RewardedAdLoadCallback(
    continuation: CancellableContinuation<AdLoadResult>, sdkPriority: Double, adTypePriority: Double,
    configuration: MediationAdConfiguration, requestConfiguration: AdRequestConfiguration, manager: DorvaDorMediationManager
) : AwaitLoadCallback<MediationRewardedAd>(
    continuation, sdkPriority, adTypePriority, configuration, requestConfiguration, manager, AdType.REWARDED
) {
    /**
     * The third lambda becomes the hook that RewardedAdListenerReceiver runs on onVideoClosed.
     * Paid revenue goes to NoOpRewardedHandler.
     */
    override fun receiver(ad: MediationRewardedAd) = loader?.rewardedAdEventsListener?.let {
        RewardedAdListenerReceiver(
            it, RewardedAdClickListener(configuration),
            RewardedAdImpressionListener(ad, manager, requestConfiguration, configuration),
            RewardedAdAppLovinImpressionListener(ad, manager, requestConfiguration), NoOpRewardedHandler
        )
    }
}

internal class NativeAdCallback(
    continuation: CancellableContinuation<AdLoadResult>, sdkPriority: Double, adTypePriority: Double,
    configuration: MediationAdConfiguration, requestConfiguration: AdRequestConfiguration, manager: DorvaDorMediationManager
) : AwaitLoadCallback<MediationNativeAd>(
    continuation, sdkPriority, adTypePriority, configuration, requestConfiguration, manager, AdType.NATIVE
) {
    /**
     * Uses the loader's general adsEventsListener, which custom-format and unified ads also use.
     */
    override fun receiver(ad: MediationNativeAd) = loader?.adsEventsListener?.let {
        AdListenerReceiver(
            it, NativeAdClickListener(configuration, ad),
            NativeAdImpressionListener(manager, requestConfiguration, configuration, ad), NativeAdPaidEventListener
        )
    }
}

internal class NativeCustomFormatAdCallback(
    continuation: CancellableContinuation<AdLoadResult>, sdkPriority: Double, adTypePriority: Double,
    configuration: MediationAdConfiguration, requestConfiguration: AdRequestConfiguration, manager: DorvaDorMediationManager
) : AwaitLoadCallback<MediationNativeCustomFormatAd>(
    continuation, sdkPriority, adTypePriority, configuration, requestConfiguration, manager, AdType.NATIVE_CUSTOM
) {
    override fun receiver(ad: MediationNativeCustomFormatAd) = loader?.adsEventsListener?.let {
        AdListenerReceiver(
            it, NativeCustomFormatAdClickListener(configuration),
            NativeCustomFormatAdImpressionListener(manager, requestConfiguration, configuration),
            NativeCustomFormatAdPaidEventListener
        )
    }
}

internal class UnifiedAdLoadCallback(
    continuation: CancellableContinuation<AdLoadResult>, sdkPriority: Double, adTypePriority: Double,
    configuration: MediationAdConfiguration, requestConfiguration: AdRequestConfiguration, manager: DorvaDorMediationManager
) : AwaitLoadCallback<MediationUnifiedAd>(
    continuation, sdkPriority, adTypePriority, configuration, requestConfiguration, manager, AdType.UNIFIED
) {
    /**
     * Whichever of banner, native or custom format filled, all of them share this one receiver.
     */
    override fun receiver(ad: MediationUnifiedAd) = loader?.adsEventsListener?.let {
        AdListenerReceiver(
            it, UnifiedClickLogger(configuration),
            UnifiedImpressionHandler(requestConfiguration, manager, configuration), UnifiedNoOpCallback
        )
    }
}

internal class UnifiedAoiAdLoadCallback(
    continuation: CancellableContinuation<AdLoadResult>, sdkPriority: Double, adTypePriority: Double,
    configuration: MediationAdConfiguration, requestConfiguration: AdRequestConfiguration, manager: DorvaDorMediationManager
) : AwaitLoadCallback<MediationAppOpenAd>(
    continuation, sdkPriority, adTypePriority, configuration, requestConfiguration, manager, AdType.UNIFIED_AOI
) {
    /**
     * Routes through the app-open listener and receiver, but uses the unified app-open loggers as
     * hooks.
     */
    override fun receiver(ad: MediationAppOpenAd) = loader?.appOpenAdEventsListener?.let {
        AppOpenAdListenerReceiver(it, UnifiedAoiClickLogger(configuration), UnifiedAoiImpressionLogger(configuration))
    }
}

internal class AppOpenAdLoadCallback(
    continuation: CancellableContinuation<AdLoadResult>, sdkPriority: Double, adTypePriority: Double,
    configuration: MediationAdConfiguration, requestConfiguration: AdRequestConfiguration, manager: DorvaDorMediationManager
) : AwaitLoadCallback<MediationAppOpenAd>(
    continuation, sdkPriority, adTypePriority, configuration, requestConfiguration, manager, AdType.APP_OPEN
) {
    /**
     * Requires withAppOpenAdEventsListener on the loader; revenue events get no hook.
     */
    override fun receiver(ad: MediationAppOpenAd) = loader?.appOpenAdEventsListener?.let {
        AppOpenAdListenerReceiver(it, AppOpenClickLambda(configuration), AppOpenImpressionLambda(configuration))
    }
}

/** Resumes initializeSdkAndAwait once with the network's initialization outcome. */
internal class InitializeSdkCallback(
    private val providerKey: String,
    private val continuation: CancellableContinuation<Result<Boolean?>>,
    private val sdkConfiguration: MediationConfiguration
) : InitializationCompleteCallback {
    override fun onInitializationSucceeded() {
        // The Boolean is always true on success, and a cancelled wait counts as completed, so
        // nothing is resumed.
        if (!continuation.isCompleted) continuation.resume(Result.success(true))
    }

    /**
     * The message is prefixed with providerKey. getOrThrow in initialize rethrows this failure, so
     * the message ends up in that network's FAILED status.
     */
    override fun onInitializationFailed(message: String) {
        if (!continuation.isCompleted) {
            continuation.resume(Result.failure(IllegalStateException("$providerKey: $message")))
        }
    }
}
