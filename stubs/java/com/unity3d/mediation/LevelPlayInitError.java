// Stand-in for the Unity LevelPlay SDK class com.unity3d.mediation.LevelPlayInitError, written for this project (not the real SDK).
package com.unity3d.mediation;

/** Why LevelPlay.init failed. */
public final class LevelPlayInitError {
    private final int errorCode;
    private final String errorMessage;

    public LevelPlayInitError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "LevelPlayInitError(" + errorCode + ", " + errorMessage + ")";
    }
}
