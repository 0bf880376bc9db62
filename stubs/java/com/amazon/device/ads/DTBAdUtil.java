// Stand-in for the Amazon APS SDK class com.amazon.device.ads.DTBAdUtil, written for this project (not the real SDK).
package com.amazon.device.ads;

import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import java.util.List;
import java.util.Map;

/** Hands a bid to Google Ad Manager as custom targeting. */
public final class DTBAdUtil {
    private DTBAdUtil() {
    }

    /** A new builder carrying each display key-value of the bid as custom targeting. */
    public static AdManagerAdRequest.Builder createAdManagerAdRequestBuilder(DTBAdResponse response) {
        AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();
        if (response != null) {
            for (Map.Entry<String, List<String>> entry
                    : response.getDefaultDisplayAdsRequestCustomParams().entrySet()) {
                builder.addCustomTargeting(entry.getKey(), entry.getValue());
            }
        }
        return builder;
    }
}
