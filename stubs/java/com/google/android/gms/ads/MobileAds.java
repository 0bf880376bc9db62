// Stand-in for the Google Mobile Ads SDK class MobileAds, written for this project (not the real SDK).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import java.util.Collections;
import java.util.Map;

/** Entry point of the ad service: initialization and WebView registration. */
public final class MobileAds {
    private static final InitializationStatus READY_STATUS = new InitializationStatus() {
        private final Map<String, AdapterStatus> adapterStatusMap = Collections.singletonMap(
                "com.google.android.gms.ads.MobileAds", () -> AdapterStatus.State.READY);

        @Override
        public Map<String, AdapterStatus> getAdapterStatusMap() {
            return adapterStatusMap;
        }
    };

    /** Null until an initialization has finished. */
    private static volatile InitializationStatus initializationStatus;

    private MobileAds() {
    }

    /** Finishes later on the main looper, then tells the listener that the service is ready. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            initializationStatus = READY_STATUS;
            if (listener != null) {
                listener.onInitializationComplete(READY_STATUS);
            }
        });
    }

    /** The status of the finished initialization, or null before one has finished. */
    public static InitializationStatus getInitializationStatus() {
        return initializationStatus;
    }

    /** Accepts a WebView that shows ads; the stand-in has no measurement to connect it to. */
    public static void registerWebView(WebView webView) {
        if (webView == null) {
            throw new IllegalArgumentException("webView must not be null");
        }
    }
}
