// Stand-in for the AppLovin SDK class com.applovin.sdk.AppLovinSdkUtils, written for this project (not the real SDK).
package com.applovin.sdk;

import android.content.Context;

/** Small helpers. */
public final class AppLovinSdkUtils {
    private AppLovinSdkUtils() {
    }

    /** Converts density-independent pixels to pixels for the context's display. */
    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }
}
