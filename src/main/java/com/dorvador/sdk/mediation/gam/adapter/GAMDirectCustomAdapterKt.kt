/*
 * Turns the adapter's serverParameters Bundle into a ServerParameter by reading a JSON string and
 * taking its bid price field.
 */
@file:JvmName("GAMDirectCustomAdapterKt")

package com.dorvador.sdk.mediation.gam.adapter

import android.os.Bundle
import com.dorvador.sdk.mediation.gam.adapter.GAMDirectCustomAdapter.Companion.KEY_PARAMETER
import com.dorvador.sdk.mediation.gam.adapter.GAMDirectCustomAdapter.Companion.KEY_YIELD_GROUP_BID_PRICE
import com.dorvador.sdk.mediation.util.log
import org.json.JSONObject

/**
 * A missing KEY_PARAMETER entry gives null. Malformed JSON or a missing price field makes
 * JSONObject throw, which is logged and also gives null. Android's getString coerces non-string
 * values, so {"yield_group_bid_price_range": 1.5} yields "1.5".
 */
fun extractServerParameter(serverExtra: Bundle): ServerParameter?{
    return try {
        val jsonString = serverExtra.getString(KEY_PARAMETER)
        if (jsonString != null) {
            val json = JSONObject(jsonString)
            ServerParameter(
                json.getString(KEY_YIELD_GROUP_BID_PRICE)
            )
        } else {
            null
        }
    } catch (ex: Throwable) {
        log("json parsing error is ${ex.message}")
        null
    }
}
