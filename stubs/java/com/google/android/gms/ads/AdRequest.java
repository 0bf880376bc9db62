// Stand-in for the Google Mobile Ads SDK class AdRequest, written for this project (not the real SDK).
package com.google.android.gms.ads;

/** A request for an ad. This stand-in's plain request carries nothing. */
public class AdRequest {
    /**
     * Load error code for a request the service cannot serve as asked, such as a blank ad unit ID.
     */
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    /** Load error code for a valid request that got no ad. */
    public static final int ERROR_CODE_NO_FILL = 3;

    protected AdRequest() {
    }

    public static class Builder {
        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
