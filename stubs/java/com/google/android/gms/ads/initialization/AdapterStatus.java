// Stand-in for the Google Mobile Ads SDK interface AdapterStatus, written for this project (not the real SDK).
package com.google.android.gms.ads.initialization;

/** How far one adapter got with initializing. */
public interface AdapterStatus {
    State getInitializationState();

    enum State {
        NOT_READY,
        READY
    }
}
