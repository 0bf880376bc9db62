/*
 * What a native house ad's media view shows: a video, at an aspect ratio, or a main image.
 */
package com.dorvador.sdk.mediation.dorvador.view

data class MediaContent(
    val videoUrl: String?,
    val aspectRatio: Float?,
    val mainImageUrl: String?
)
