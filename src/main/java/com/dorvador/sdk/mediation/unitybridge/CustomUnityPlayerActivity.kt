/*
 * Lays banner views over a Unity game and tracks them by placement name, so each placement shows
 * at most one banner at a time. addBannerView first drops the placement's current banner, then
 * places the new view in the window's content frame at a corner or edge picked from the position.
 * destroyBannerView and destroyAllBannerViews detach views and forget them.
 */
package com.dorvador.sdk.mediation.unitybridge

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.unity3d.player.UnityPlayerActivity

/** The game's activity: Unity's player, with the banners that Bridge shows laid over the game. */
class CustomUnityPlayerActivity : UnityPlayerActivity() {

    /**
     * Placement name to the view currently added for it.
     */
    private val bannerViews = mutableMapOf<String, View>()

    /** Shows [view] over the game at [position]; a placement shows one banner at a time. */
    fun addBannerView(view: View, position: Bridge.BannerPosition, placement: String) {
        // Replacing first keeps the map and the screen in step when a placement is shown again.
        destroyBannerView(placement)
        (view.parent as? ViewGroup)?.removeView(view)
        val vertical = when (position) {
            Bridge.BannerPosition.TOP_LEFT, Bridge.BannerPosition.TOP_CENTER, Bridge.BannerPosition.TOP_RIGHT -> Gravity.TOP
            else -> Gravity.BOTTOM
        }
        // Example: BOTTOM_RIGHT gives BOTTOM or END; any position not named here centers
        // horizontally.
        val horizontal = when (position) {
            Bridge.BannerPosition.TOP_LEFT, Bridge.BannerPosition.BOTTOM_LEFT -> Gravity.START
            Bridge.BannerPosition.TOP_RIGHT, Bridge.BannerPosition.BOTTOM_RIGHT -> Gravity.END
            else -> Gravity.CENTER_HORIZONTAL
        }
        // If the content frame is not found, nothing is shown, but the view is still recorded
        // below.
        findViewById<FrameLayout>(android.R.id.content)?.addView(
            view,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, vertical or horizontal)
        )
        bannerViews[placement] = view
    }

    fun destroyBannerView(placement: String) {
        bannerViews.remove(placement)?.let { (it.parent as? ViewGroup)?.removeView(it) }
    }

    fun destroyAllBannerViews() {
        // Keys are copied first because destroyBannerView removes entries from the map being
        // walked.
        bannerViews.keys.toList().forEach { destroyBannerView(it) }
    }
}
