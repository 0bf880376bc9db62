// Stand-in for the ironSource SDK class com.ironsource.mediationsdk.logger.IronSourceError, written for this project (not the real SDK).
package com.ironsource.mediationsdk.logger;

/** An error reported by the ironSource SDK, with a numeric code and a readable message. */
public final class IronSourceError {
    private final int errorCode;
    private final String errorMessage;

    public IronSourceError(int errorCode, String errorMessage) {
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
        return "IronSourceError(" + errorCode + ", " + errorMessage + ")";
    }
}
