// Stand-in for the Google Mobile Ads SDK class LoadAdError, written for this project (not the real SDK).
package com.google.android.gms.ads;

/** The error a failed ad load reports. */
public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
