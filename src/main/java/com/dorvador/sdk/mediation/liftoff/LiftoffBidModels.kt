/*
 * The parts of a Liftoff bid request (LiftoffAdRequest) and the bid answer, in OpenRTB's names.
 * The request names the ad unit in imp.tagid and carries the Vungle SDK's bidding token as
 * user.buyeruid; the answer's seatbid[0].bid[0] gives the price and the markup the ad loads.
 */
package com.dorvador.sdk.mediation.liftoff

import android.os.Build
import com.google.gson.annotations.SerializedName

data class Imp(
    @SerializedName("id")
    val id: String = "1",

    @SerializedName("tagid")
    val tagid: String? = null
)

data class Device(
    @SerializedName("os")
    val os: String = "android",

    @SerializedName("osv")
    val osv: String? = Build.VERSION.RELEASE,

    @SerializedName("make")
    val make: String? = Build.MANUFACTURER,

    @SerializedName("model")
    val model: String? = Build.MODEL
)

data class User(
    @SerializedName("buyeruid")
    val buyeruid: String? = null
)

/** Sent empty: LiftoffApiService.getAd is given no context to name the app by. */
data class App(
    @SerializedName("bundle")
    val bundle: String? = null
)

data class LiftoffAdResponse(
    @SerializedName("id")
    val id: String? = null,

    @SerializedName("seatbid")
    val seatbid: List<SeatBid>? = null
)

data class SeatBid(
    @SerializedName("bid")
    val bid: List<Bid>? = null
)

data class Bid(
    @SerializedName("impid")
    val impid: String? = null,

    @SerializedName("price")
    val price: Double? = null,

    @SerializedName("adm")
    val adm: String? = null
)
