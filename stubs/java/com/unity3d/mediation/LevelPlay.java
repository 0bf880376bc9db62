// Stand-in for the Unity LevelPlay SDK class com.unity3d.mediation.LevelPlay, written for this project (not the real SDK).
package com.unity3d.mediation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** The SDK entry point. init answers later on the main looper: success for a non-blank app key. */
public final class LevelPlay {
    private LevelPlay() {
    }

    public static void init(Context context, LevelPlayInitRequest initRequest, LevelPlayInitListener initListener) {
        final String appKey = initRequest == null ? null : initRequest.getAppKey();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (initListener == null) {
                return;
            }
            if (appKey == null || appKey.trim().isEmpty()) {
                initListener.onInitFailed(new LevelPlayInitError(2001, "App key is blank"));
            } else {
                initListener.onInitSuccess(new LevelPlayConfiguration());
            }
        });
    }
}
