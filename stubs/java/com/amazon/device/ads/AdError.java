// Stand-in for the Amazon APS SDK class com.amazon.device.ads.AdError, written for this project (not the real SDK).
package com.amazon.device.ads;

/** Why a bid request failed: a numeric code and a readable message. */
public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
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
        return "AdError(" + code + ", " + message + ")";
    }
}
