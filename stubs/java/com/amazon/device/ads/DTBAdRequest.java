// Stand-in for the Amazon APS SDK class com.amazon.device.ads.DTBAdRequest, written for this project (not the real SDK).
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A bid request for one or more slots; the bid is made for the first slot. */
public class DTBAdRequest {
    private final List<DTBAdSize> sizes = new ArrayList<>();

    public DTBAdRequest() {
    }

    /** Replaces the requested slots. */
    public void setSizes(DTBAdSize... sizes) {
        this.sizes.clear();
        if (sizes != null) {
            this.sizes.addAll(Arrays.asList(sizes));
        }
    }

    /**
     * Answers later on the main looper: onSuccess with a bid for the first slot, or onFailure when
     * no slot was set or the first slot's UUID is blank.
     */
    public void loadAd(DTBAdCallback callback) {
        final DTBAdSize first = sizes.isEmpty() ? null : sizes.get(0);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback == null) {
                return;
            }
            if (first == null) {
                callback.onFailure(new AdError(1, "No ad sizes were set on the request"));
            } else if (first.slotUUID() == null || first.slotUUID().trim().isEmpty()) {
                callback.onFailure(new AdError(2, "Slot UUID is blank"));
            } else {
                callback.onSuccess(new DTBAdResponse(first));
            }
        });
    }
}
