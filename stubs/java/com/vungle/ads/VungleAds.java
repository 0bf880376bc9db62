// Stand-in for the Vungle SDK class com.vungle.ads.VungleAds, written for this project (not the real SDK class).
package com.vungle.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.UUID;

/**
 * SDK entry point. init answers later on the main looper: onSuccess for a non-blank app id
 * (the SDK is then initialized), onError otherwise.
 */
public final class VungleAds {

    private static volatile boolean initialized;
    private static volatile String biddingToken;

    private VungleAds() {
    }

    public static void init(Context context, String appId, InitializationListener listener) {
        final boolean ok = !BaseAd.isBlank(appId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (ok) {
                if (biddingToken == null) {
                    biddingToken = "stub-bid-" + UUID.randomUUID();
                }
                initialized = true;
                if (listener != null) {
                    listener.onSuccess();
                }
            } else if (listener != null) {
                listener.onError(new VungleError(VungleError.APP_ID_BLANK, "App id is blank"));
            }
        });
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /** A bidding token once initialized, null before. */
    public static String getBiddingToken(Context context) {
        return initialized ? biddingToken : null;
    }
}
