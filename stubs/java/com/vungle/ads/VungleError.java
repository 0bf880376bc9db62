// Stand-in for the Vungle SDK class com.vungle.ads.VungleError, written for this project (not the real SDK class).
package com.vungle.ads;

/** An SDK error: a numeric code and a message. */
public class VungleError {

    // Codes used by the stand-in itself (its own numbering).
    static final int PLACEMENT_BLANK = 201;
    static final int AD_MARKUP_BLANK = 202;
    static final int AD_NOT_LOADED = 210;
    static final int APP_ID_BLANK = 301;

    private final int code;
    private final String errorMessage;

    public VungleError(int code, String errorMessage) {
        this.code = code;
        this.errorMessage = errorMessage;
    }

    public int getCode() {
        return code;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "VungleError(" + code + ", " + errorMessage + ")";
    }
}
