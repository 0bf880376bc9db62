/*
 * Stand-in for the DorvaDor house-ad server (not the real service), served by the config server
 * stand-in under /house/:
 *   GET /house/ad?adUnitId=<unit>&adType=<type>&app=<package>  200 with stubs/data/house_ads/<unit>.json,
 *                                                              204 when there is no such file (no fill)
 *   GET /house/track/<anything>                                200, empty: a tracker call
 * "{{base}}" in a data file becomes this stand-in's address (from the request's Host), so the
 * tracker URLs in the data call back here; ConfigServer records every request.
 */
package com.dorvador.stub

import com.dorvador.sdk.mediation.dorvador.HOUSE_AD_BASE_URL_PROPERTY
import com.sun.net.httpserver.HttpExchange
import java.io.File
import java.net.URLDecoder

object HouseAdServer {
    private var base: String? = null

    /** Adds the handler once and points the SDK's house-ad base at it; returns that base. */
    @Synchronized
    fun use(): String {
        val url = base ?: (ConfigServer.start() + "house/").also {
            ConfigServer.handle("/house/") { exchange -> serve(exchange) }
            base = it
        }
        System.setProperty(HOUSE_AD_BASE_URL_PROPERTY, url)
        return url
    }

    private fun serve(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        when {
            path == "/house/ad" -> {
                val unit = query(exchange)["adUnitId"]
                val file = File(ConfigServer.dataDir, "house_ads/$unit.json")
                if (unit == null || !file.isFile) {
                    ConfigServer.respond(exchange, 204, "")
                    return
                }
                val here = "http://" + exchange.requestHeaders.getFirst("Host") + "/house/"
                ConfigServer.respond(exchange, 200, file.readText().replace("{{base}}", here), "application/json")
            }
            path.startsWith("/house/track/") -> ConfigServer.respond(exchange, 200, "")
            else -> ConfigServer.respond(exchange, 404, "not found")
        }
    }

    private fun query(exchange: HttpExchange): Map<String, String> =
        exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }.associate {
            val (key, value) = it.split('=', limit = 2)
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }
}
