// Stand-in for the ironSource SDK class com.ironsource.mediationsdk.ads.nativead.NativeAdLayout, written for this project (not the real SDK).
package com.ironsource.mediationsdk.ads.nativead;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The layout that holds a native ad's views. Once a loaded ad is registered, the layout makes the
 * ad report its impression when the layout is (or already was) attached to a window, and a click
 * on every performClick().
 */
public class NativeAdLayout extends FrameLayout {
    private LevelPlayNativeAd nativeAd;

    public NativeAdLayout(Context context) {
        super(context);
    }

    public void registerNativeAdViews(LevelPlayNativeAd nativeAd) {
        if (this.nativeAd != null && this.nativeAd != nativeAd) {
            this.nativeAd.unregisterLayout(this);
        }
        this.nativeAd = nativeAd;
        if (nativeAd != null) {
            nativeAd.registerLayout(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (nativeAd != null) {
            nativeAd.reportImpressionIfVisible();
        }
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (nativeAd != null) {
            nativeAd.reportClick();
        }
        return true;
    }
}
