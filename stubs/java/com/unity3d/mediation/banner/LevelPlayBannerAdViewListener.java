// Stand-in for the Unity LevelPlay SDK interface com.unity3d.mediation.banner.LevelPlayBannerAdViewListener, written for this project (not the real SDK).
package com.unity3d.mediation.banner;

import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;

/** Events of a LevelPlayBannerAdView. Load results must be handled; the rest are optional. */
public interface LevelPlayBannerAdViewListener {
    void onAdLoaded(LevelPlayAdInfo adInfo);

    void onAdLoadFailed(LevelPlayAdError error);

    default void onAdDisplayed(LevelPlayAdInfo adInfo) {
    }

    default void onAdClicked(LevelPlayAdInfo adInfo) {
    }
}
