/*
 * Stand-in for Liftoff's bid service (not the real service), served by the config server stand-in:
 *   POST /liftoff/bid  a LiftoffAdRequest as JSON; answers one seatbid with one bid built from the
 *                      request: impid = imp[0].id, price PRICE, adm naming imp[0].tagid and
 *                      user.buyeruid. A request without an ad unit or a bidding token gets
 *                      204 No Content (no bid); any other method gets 405.
 * start() registers the handler once and points LIFTOFF_BID_URL_PROPERTY at it.
 */
package com.dorvador.stub

import com.dorvador.sdk.mediation.liftoff.LIFTOFF_BID_URL_PROPERTY
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange

object LiftoffBidServer {
    const val PATH = "liftoff/bid"
    const val PRICE = 2.5
    private var registered = false

    @Synchronized
    fun start() {
        if (!registered) {
            ConfigServer.handle("/$PATH") { answer(it) }
            registered = true
        }
        System.setProperty(LIFTOFF_BID_URL_PROPERTY, ConfigServer.start() + PATH)
    }

    private fun answer(exchange: HttpExchange) {
        if (exchange.requestMethod != "POST") {
            ConfigServer.respond(exchange, 405, "POST only")
            return
        }
        val request = exchange.requestBody.bufferedReader().use { JsonParser.parseReader(it) }.asJsonObject
        val imp = request.getAsJsonArray("imp")?.firstOrNull()?.asJsonObject
        val tagId = imp?.get("tagid")?.asString
        val token = request.getAsJsonObject("user")?.get("buyeruid")?.asString
        if (tagId.isNullOrBlank() || token.isNullOrBlank()) {
            ConfigServer.respond(exchange, 204, "")
            return
        }
        val bid = JsonObject().apply {
            add("impid", imp?.get("id"))
            addProperty("price", PRICE)
            addProperty("adm", "<ad unit=\"$tagId\" token=\"$token\"/>")
        }
        val body = JsonObject().apply {
            add("id", request.get("id"))
            add("seatbid", JsonArray().apply { add(JsonObject().apply { add("bid", JsonArray().apply { add(bid) }) }) })
        }.toString()
        ConfigServer.respond(exchange, 200, body, "application/json")
    }
}
