// Stand-in for the Unity LevelPlay SDK class com.unity3d.mediation.LevelPlayConfiguration, written for this project (not the real SDK).
package com.unity3d.mediation;

/** What a successful LevelPlay.init hands to its listener. */
public final class LevelPlayConfiguration {
    LevelPlayConfiguration() {
    }
}
