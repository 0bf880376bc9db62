// Stand-in for the Amazon APS SDK class com.amazon.device.ads.AdRegistration, written for this project (not the real SDK).
package com.amazon.device.ads;

import android.content.Context;

/** Start-up of the SDK with the app key. */
public final class AdRegistration {
    private static final AdRegistration INSTANCE = new AdRegistration();
    private static boolean initialized;

    private AdRegistration() {
    }

    /**
     * Registers the app key. A non-blank key with a context marks the SDK initialized; a blank
     * key or a null context leaves it as it was.
     */
    public static synchronized AdRegistration getInstance(String appKey, Context context) {
        if (appKey != null && !appKey.trim().isEmpty() && context != null) {
            initialized = true;
        }
        return INSTANCE;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }
}
