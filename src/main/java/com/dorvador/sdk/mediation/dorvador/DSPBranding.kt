/*
 * The demand partner's branding a native ad carries: its name, logo and link.
 */
package com.dorvador.sdk.mediation.dorvador

data class DSPBranding(
    val name: String? = null,
    val logo: String? = null,
    val url: String? = null
)
