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
import com.dorvador.sdk.mediation.dpToPx
import com.google.android.gms.ads.MobileAds

internal class DorvaDorBannerAdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    internal var bannerAd: BannerAd? = null
        set(value) {
            field = value
            // Width and height are given in dp and converted to px here. Both are 0 when the value
            // is null.
            val width = value?.let { context.dpToPx(it.width) } ?: 0
            val height = bannerAd?.let { context.dpToPx(it.height) } ?: 0
            // Each assignment builds a fresh WebView, replacing any earlier one.
            webView = WebView(context).apply {
                this.layoutParams = LayoutParams(
                    width,
                    height
                ).apply {
                    gravity = Gravity.CENTER
                }
                this.isVerticalScrollBarEnabled = false
                settings.apply {
                    javaScriptEnabled = true
                    domStorageEnabled = true
                    cacheMode = WebSettings.LOAD_DEFAULT
                    mediaPlaybackRequiresUserGesture = false
                }
                // Cookies are enabled, including third-party ones for this WebView.
                cookieManager.setAcceptThirdPartyCookies(this, true)
                cookieManager.acceptThirdPartyCookies(this)
                cookieManager.setAcceptCookie(true)

                MobileAds.registerWebView(this)

                webViewClient = object : WebViewClient() {
                    override fun shouldOverrideUrlLoading(
                        view: WebView?,
                        request: WebResourceRequest?
                    ): Boolean {
                        // Only a navigation the user started with a tap is a click: it is opened
                        // externally, and returning true stops the WebView from navigating
                        // itself. Redirects and frame loads of the markup go on in the WebView.
                        if (request?.hasGesture() != true) return false
                        if (bannerAd != null) {
                            request?.let { openUrl(it.url.toString()) }
                        }
                        listener?.onAdClicked()
                        return true
                    }
                }
            }
        }

    private val cookieManager = CookieManager.getInstance()

    private var listener: DorvaDorBannerViewListener? = null

    private var webView: WebView? = null

    /** Set by the first attach, so a detach and re-attach reports no second impression. */
    private var impressionReported = false

    internal fun setListener(listener: DorvaDorBannerViewListener) {
        this.listener = listener
    }

    private fun openUrl(url: String) {
        Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
            // Needed because the context may not be an Activity.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }.also { intent ->
            try {
                context.startActivity(intent)
            } catch (exception: ActivityNotFoundException) {
                Toast.makeText(context, "Unable to open activity", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /** Removes and destroys the WebView once the ad is over. */
    internal fun destroy() {
        webView.removeSelf()
        webView?.destroy()
        webView = null
    }

    private fun View?.removeSelf() {
        (this?.parent as? ViewGroup)?.removeView(this)
    }

    /**
     * Removing the view from any old parent first avoids the exception a view with a parent throws
     * on addView. The markup is passed as base64 to loadData.
     */
    override fun onAttachedToWindow() {
        // Re-adds the web view and reloads the ad markup on every attach
        webView?.let { webview ->
            webview.removeSelf()
            webview.loadData(
                Base64.encodeToString(
                    bannerAd?.htmlContent?.toByteArray(),
                    Base64.DEFAULT
                ), "text/html", "base64"
            )
            this.addView(webview)
        }
        // Fires on the first attach only, even when no WebView exists.
        if (!impressionReported) listener?.onAdImpression()
        impressionReported = true
        super.onAttachedToWindow()
    }
}
