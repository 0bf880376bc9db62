// Stand-in for the Unity LevelPlay SDK class com.unity3d.mediation.LevelPlayAdError, written for this project (not the real SDK).
package com.unity3d.mediation;

/** A load or display error of a LevelPlay ad. */
public final class LevelPlayAdError {
    private final int errorCode;
    private final String errorMessage;

    public LevelPlayAdError(int errorCode, String errorMessage) {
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
        return "LevelPlayAdError(" + errorCode + ", " + errorMessage + ")";
    }
}
