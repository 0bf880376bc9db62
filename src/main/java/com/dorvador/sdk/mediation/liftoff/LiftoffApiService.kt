/*
 * Liftoff's bid service: getAd posts a LiftoffAdRequest for one ad unit and bidding token as JSON
 * to liftoffBidUrl(). enqueue runs the call on a background thread and answers on the main looper:
 * onSuccess with the parsed answer (null for 204 No Content), onFailure with the exception of a
 * failed call (an I/O error or a status outside 2xx).
 */
package com.dorvador.sdk.mediation.liftoff

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import kotlin.concurrent.thread

/** The system property that points the bid requests at another server, such as a local stand-in. */
const val LIFTOFF_BID_URL_PROPERTY = "dorvador.liftoffBidUrl"

fun liftoffBidUrl(): String = System.getProperty(LIFTOFF_BID_URL_PROPERTY) ?: "https://liftoff.example/bid"

object LiftoffApiService {
    internal val gson = Gson()

    fun getAd(adUnitId: String, bidToken: String) = LiftoffBidCall(
        LiftoffAdRequest(
            id = UUID.randomUUID().toString(),
            imp = listOf(Imp(tagid = adUnitId)),
            user = User(buyeruid = bidToken)
        )
    )
}

class LiftoffBidCall internal constructor(private val request: LiftoffAdRequest) {

    fun enqueue(onFailure: (Throwable) -> Unit, onSuccess: (LiftoffAdResponse?) -> Unit) {
        val main = Handler(Looper.getMainLooper())
        thread(name = "liftoff-bid") {
            val result = runCatching { execute() }
            main.post { result.fold(onSuccess, onFailure) }
        }
    }

    private fun execute(): LiftoffAdResponse? {
        val connection = URL(liftoffBidUrl()).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(LiftoffApiService.gson.toJson(request).toByteArray()) }
            val status = connection.responseCode
            if (status == HttpURLConnection.HTTP_NO_CONTENT) return null
            if (status !in 200..299) throw IOException("Liftoff bid request failed: HTTP $status")
            return connection.inputStream.bufferedReader().use {
                LiftoffApiService.gson.fromJson(it, LiftoffAdResponse::class.java)
            }
        } finally {
            connection.disconnect()
        }
    }
}
