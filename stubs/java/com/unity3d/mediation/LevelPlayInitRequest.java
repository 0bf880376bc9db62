// Stand-in for the Unity LevelPlay SDK class com.unity3d.mediation.LevelPlayInitRequest, written for this project (not the real SDK).
package com.unity3d.mediation;

/** What LevelPlay.init needs: the app key. */
public final class LevelPlayInitRequest {
    private final String appKey;

    private LevelPlayInitRequest(String appKey) {
        this.appKey = appKey;
    }

    String getAppKey() {
        return appKey;
    }

    /** Builds an init request for an app key. */
    public static final class Builder {
        private final String appKey;

        public Builder(String appKey) {
            this.appKey = appKey;
        }

        public LevelPlayInitRequest build() {
            return new LevelPlayInitRequest(appKey);
        }
    }
}
