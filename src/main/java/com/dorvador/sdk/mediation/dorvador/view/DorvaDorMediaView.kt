/*
 * The media view of a native house ad. Setting its content shows the main image, loaded by URL
 * into a WebView that fills the view; content without an image leaves the view empty.
 */
package com.dorvador.sdk.mediation.dorvador.view

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout

class DorvaDorMediaView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    var mediaContent: MediaContent? = null
        private set

    fun setMediaContent(content: MediaContent) {
        mediaContent = content
        removeAllViews()
        content.mainImageUrl?.let { url ->
            addView(
                WebView(context).apply { loadUrl(url) },
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
    }
}
