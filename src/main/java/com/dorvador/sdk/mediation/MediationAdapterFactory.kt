/*
 * Turns an SDK value into a newly built adapter for that ad network, and throws for SDK values it
 * does not handle.
 */
package com.dorvador.sdk.mediation

import com.dorvador.sdk.mediation.admob.AdMobAdapter
import com.dorvador.sdk.mediation.dorvador.DorvaDorAdapter
import com.dorvador.sdk.mediation.amazon.AmazonAdapter
import com.dorvador.sdk.mediation.amazon_direct.AmazonDirectAdapter
import com.dorvador.sdk.mediation.applovin.AppLovinAdapter
import com.dorvador.sdk.mediation.gam.GAMAdapter
import com.dorvador.sdk.mediation.ironsource.IronSourceAdapter
import com.dorvador.sdk.mediation.liftoff.LiftoffAdapter
import com.dorvador.sdk.mediation.meta.MetaAdapter

/**
 * Being an object declaration, one shared, stateless instance serves as the AdapterFactory.
 */
object MediationAdapterFactory : AdapterFactory {

    /**
     * Nothing is cached: each call constructs a new adapter, so two calls for the same SDK return
     * distinct instances.
     */
    override fun createAdapter(sdk: SDK): Adapter {
        // Any SDK constant without a branch reaches else and throws UnsupportedOperationException
        // with no message.
        return when (sdk) {
            SDK.ADMOB -> AdMobAdapter()
            SDK.META -> MetaAdapter()
            SDK.GAM -> GAMAdapter()
            SDK.AMAZON -> AmazonAdapter()
            SDK.AMAZON_DIRECT -> AmazonDirectAdapter()
            SDK.DORVADOR -> DorvaDorAdapter()
            SDK.LIFTOFF -> {
                LiftoffAdapter()
            }

            SDK.IRONSOURCE -> IronSourceAdapter()
            SDK.APPLOVIN -> AppLovinAdapter()
            else -> throw UnsupportedOperationException()
        }
    }
}
