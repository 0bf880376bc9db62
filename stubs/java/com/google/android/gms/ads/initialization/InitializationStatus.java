// Stand-in for the Google Mobile Ads SDK interface InitializationStatus, written for this project (not the real SDK).
package com.google.android.gms.ads.initialization;

import java.util.Map;

/** The initialization state of each adapter, keyed by adapter class name. */
public interface InitializationStatus {
    Map<String, AdapterStatus> getAdapterStatusMap();
}
