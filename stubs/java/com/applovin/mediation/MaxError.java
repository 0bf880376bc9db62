// Stand-in for the AppLovin MAX SDK class com.applovin.mediation.MaxError, written for this project (not the real SDK).
package com.applovin.mediation;

/** An error reported by a MAX ad, with a numeric code and a readable message. */
public final class MaxError {
    private final int code;
    private final String message;

    public MaxError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "MaxError(" + code + ", " + message + ")";
    }
}
