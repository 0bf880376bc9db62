// Stand-in for the Unity LevelPlay SDK interface com.unity3d.mediation.LevelPlayInitListener, written for this project (not the real SDK).
package com.unity3d.mediation;

/** Told how LevelPlay.init ended. */
public interface LevelPlayInitListener {
    void onInitSuccess(LevelPlayConfiguration configuration);

    void onInitFailed(LevelPlayInitError error);
}
