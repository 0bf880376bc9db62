/*
 * Shows an interstitial's HTML in a full-size WebView inside a FrameLayout. Assigning
 * interstitialAd builds and configures a new WebView with JavaScript, DOM storage, cookies and
 * MobileAds registration, but loads nothing yet. The HTML is loaded, base64-encoded, when the
 * layout attaches to a window, which also reports an impression. A navigation the user starts
 * with a tap opens externally and counts as a click. setListener must therefore run before
 * attachment for that impression to be delivered.
 */
package com.dorvador.sdk.mediation.dorvador

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.util.Base64
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.Toast
import com.google.android.gms.ads.MobileAds

class DorvadorInterstitialAdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(
    context,
    attrs,
    defStyleAttr
) {

    /**
     * Null until interstitialAd is first assigned, so attaching before then shows nothing; every
     * assignment removes and destroys the previous WebView and builds a new one.
     */
    private var webView: WebView? = null
    private val cookieManager: CookieManager = CookieManager.getInstance()

    internal var interstitialAd: InterstitialAd? = null
        set(value) {
            field = value
            webView?.let { removeSelf(it); it.destroy() }

            with(WebView(context).also { webView = it }) {
                layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                ).also {
                    it.gravity = Gravity.CENTER
                }
                isVerticalScrollBarEnabled = false
                settings.apply {
                    javaScriptEnabled = true
                    domStorageEnabled = true
                    cacheMode = WebSettings.LOAD_DEFAULT
                    mediaPlaybackRequiresUserGesture = false
                }
                cookieManager.setAcceptThirdPartyCookies(this, true)
                cookieManager.apply {
                    acceptThirdPartyCookies(this@with)
                    setAcceptCookie(true)
                }
                MobileAds.registerWebView(this)
                webViewClient = object : WebViewClient() {
                    // A navigation the user started with a tap is intercepted: the URL is handed
                    // to an external activity and a click is reported. Returning true keeps the
                    // WebView from loading the URL itself. Redirects and frame loads of the
                    // markup go on in the WebView.
                    override fun shouldOverrideUrlLoading(
                        view: WebView?,
                        request: WebResourceRequest?
                    ): Boolean {
                        if (request?.hasGesture() != true) return false
                        request?.url?.toString()?.let { openUrl(it) }
                        listener?.onAdClicked()
                        return true
                    }
                }
            }
        }

    private var listener: DorvaDorInterstitialViewListener? = null

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the start succeed when the context is not an Activity. With no
     * app to handle the URL, a toast is shown instead of throwing.
     */
    private fun openUrl(url: String) {
        try {
            context.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(url)
                ).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
            )
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, "Unable to open activity", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Detaches the view from its current parent so that a later addView does not fail on a view
     * that already has one.
     */
    private fun removeSelf(view: View?) {
        view ?: return
        (view.parent as? ViewGroup)?.removeView(view)
    }

    /**
     * Each attach reloads the HTML and re-adds the WebView, so the listener's impression fires on
     * every attach, even when no WebView exists.
     */
    override fun onAttachedToWindow() {
        webView?.also {
            removeSelf(it)
            // The HTML is base64-encoded to match ENCODING, which tells the WebView how to decode
            // the data.
            it.loadData(
                Base64.encodeToString(
                    interstitialAd?.htmlContent
                        ?.toByteArray(),
                    Base64.DEFAULT
                ),
                CONTENT_TYPE,
                ENCODING
            )
            addView(it)
        }
        listener?.onAdImpression()
        super.onAttachedToWindow()
    }

    internal fun setListener(value: DorvaDorInterstitialViewListener) {
        listener = value
    }

    companion object {
        private const val CONTENT_TYPE = "text/html"
        private const val ENCODING = "base64"
    }
}
