// Stand-in for the Amazon APS SDK interface com.amazon.device.ads.DTBAdCallback, written for this project (not the real SDK).
package com.amazon.device.ads;

/** Answer to {@link DTBAdRequest#loadAd(DTBAdCallback)}, delivered on the main looper. */
public interface DTBAdCallback {
    void onFailure(AdError error);

    void onSuccess(DTBAdResponse response);
}
