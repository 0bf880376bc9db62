/*
 * Builds a lazily created map of device targeting values from the configured targeting sets, and
 * lets callers fill in the strategy entry later. The configuration is read once, on first access
 * to targetingData, so later configuration changes are not seen. updateTargetingData then changes
 * that same map in place.
 */
package com.dorvador.sdk.mediation.gam.targeting

import android.content.Context
import android.os.Build
import com.dorvador.sdk.mediation.AdConfigurationProvider
import com.dorvador.sdk.mediation.getBuildVersion

class TargetingEngine(
    private val context: Context,
    private val adConfigurationProvider: AdConfigurationProvider
) {
    private val targeting by lazy {
        adConfigurationProvider.adConfiguration?.config?.targeting
    }

    val targetingData: MutableMap<String, String?> by lazy {
        populateDeviceDetails(targeting?.enabledTargetingSets)
    }

    private fun populateDeviceDetails(enabledList: List<String>?): MutableMap<String, String?> {
        val detailsMap = mutableMapOf<String, String?>()
        // A null list gives an empty map. Unknown keys are kept with a null value, so the map
        // still records every enabled key.
        enabledList?.forEach { key ->
            when (key) {
                // filled in later through updateTargetingData
                "ACT" -> detailsMap[key] = null
                "SDK" -> detailsMap[key] = Build.VERSION.SDK_INT.toString()
                "VERSION" -> detailsMap[key] = getBuildVersion()
                "DEVICE" -> detailsMap[key] = Build.DEVICE
                "NAME" -> detailsMap[key] = Build.BRAND
                "MODEL" -> detailsMap[key] = Build.MODEL
                "MANUFACTURER" -> detailsMap[key] = Build.MANUFACTURER
                "PRODUCT" -> detailsMap[key] = Build.PRODUCT
                else -> detailsMap[key] = null
            }
        }
        return detailsMap
    }

    private fun updateStrategyType(tileMode: String?): String? {
        return when (tileMode) {
            "SEQUENTIAL" -> {
                "2"
            }
            "PARALLEL" -> {
                "1"
            }
            else -> {
                null
            }
        }
    }

    fun updateTargetingData(key: String, value:String){
        // Only an "ACT" key already present from the enabled sets is updated. For example,
        // "PARALLEL" stores "1", while an unknown mode overwrites it with null.
        if (targetingData.contains(key) && key == "ACT"){
            targetingData[key] = updateStrategyType(value)
        }
    }

}
