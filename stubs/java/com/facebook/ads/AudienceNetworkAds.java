// Stand-in for the Meta Audience Network class com.facebook.ads.AudienceNetworkAds, written for this project (not the real SDK).
package com.facebook.ads;

import android.content.Context;

/** Start-up of the SDK. */
public final class AudienceNetworkAds {
    private static boolean initialized;

    private AudienceNetworkAds() {
    }

    /** Marks the SDK initialized; a null context leaves it as it was. */
    public static synchronized void initialize(Context context) {
        if (context != null) {
            initialized = true;
        }
    }

    public static synchronized boolean isInitialized(Context context) {
        return initialized;
    }
}
