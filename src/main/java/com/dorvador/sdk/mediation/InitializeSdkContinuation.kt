/*
 * Suspends until the adapter reports SDK initialization through an InitializeSdkCallback, which
 * holds the continuation, provider key and configuration and decides the returned Result.
 */
package com.dorvador.sdk.mediation

import android.content.Context
import kotlinx.coroutines.suspendCancellableCoroutine

internal suspend fun initializeSdkAndAwait(
    adapter: Adapter,
    context: Context,
    sdkConfiguration: MediationConfiguration,
    providerKey: String
): Result<Boolean?> = suspendCancellableCoroutine { continuation ->
    adapter.initializeSdk(context, sdkConfiguration,
        InitializeSdkCallback(
            providerKey,
            continuation,
            sdkConfiguration
        ))
}
