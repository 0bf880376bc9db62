/*
 * Asks the DorvaDor house-ad server for one ad over HTTP and calls tracker URLs. The request runs on
 * a background thread; the answer reaches the listener on the main looper.
 *   GET <base>ad?adUnitId=<ad unit>&adType=<AdType name>&app=<package>
 * answers 200 with the Ad as JSON, or another status when it has no ad.
 */
package com.dorvador.sdk.mediation.dorvador

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.util.log
import com.google.gson.Gson
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlin.concurrent.thread

/** The system property that points the house-ad server at another address, such as a local stand-in. */
const val HOUSE_AD_BASE_URL_PROPERTY = "dorvador.houseAdBaseUrl"

fun houseAdBaseUrl(): String = System.getProperty(HOUSE_AD_BASE_URL_PROPERTY) ?: "https://ads.example/house/"

interface AdListener {
    fun onAdLoaded(ad: Ad)
    fun onAdLoadFailure(adError: AdError)
}

internal class AdLoader {
    private val mainHandler = Handler(Looper.getMainLooper())

    fun loadAd(adConfig: MediationAdConfiguration, context: Context, adType: AdType, listener: AdListener) {
        val url = houseAdBaseUrl() + "ad?adUnitId=" + URLEncoder.encode(adConfig.adUnitId, "UTF-8") +
            "&adType=" + adType.name + "&app=" + URLEncoder.encode(context.packageName, "UTF-8")
        thread(name = "DorvaDorAdLoader") {
            val result = runCatching {
                val connection = URL(url).openConnection() as HttpURLConnection
                try {
                    if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                        error("No ad (HTTP ${connection.responseCode})")
                    }
                    val text = connection.inputStream.bufferedReader().use { it.readText() }
                    Gson().fromJson(text, Ad::class.java) ?: error("Empty answer")
                } finally {
                    connection.disconnect()
                }
            }
            mainHandler.post {
                result.fold(
                    { listener.onAdLoaded(it) },
                    { listener.onAdLoadFailure(AdError(3, "No Fill: ${it.message}")) }
                )
            }
        }
    }

    /** Calls a tracker URL once in the background; a failure is only logged. */
    fun recordTrackers(url: String) {
        thread(name = "DorvaDorTracker") {
            runCatching {
                val connection = URL(url).openConnection() as HttpURLConnection
                try {
                    connection.responseCode
                } finally {
                    connection.disconnect()
                }
            }.onFailure { log("tracker $url failed: ${it.message}") }
        }
    }
}
