/*
 * Gson request body for a Liftoff ad call. Each property is written under its @SerializedName key,
 * and the defaults supply one Imp and set test to 1.
 */
package com.dorvador.sdk.mediation.liftoff

import com.google.gson.annotations.SerializedName

data class LiftoffAdRequest(
    @SerializedName("id")
    var id: String? = "",

    @SerializedName("imp")
    val imp: List<Imp?>? = listOf(
        Imp()
    ),
    @SerializedName("device")
    val device: Device = Device(),

    @SerializedName("user")
    val user: User = User(),

    @SerializedName("app")
    val app: App = App(),

    @SerializedName("test")
    var test: Int = 1
)
