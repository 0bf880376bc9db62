// Stand-in for the Amazon APS SDK class com.amazon.device.ads.SDKUtilities, written for this project (not the real SDK).
package com.amazon.device.ads;

/** Reads values out of a bid. */
public final class SDKUtilities {
    private SDKUtilities() {
    }

    /** A string that encodes the bid, for {@link DTBAdView#fetchAd} and {@link DTBAdInterstitial#fetchAd}. */
    public static String getBidInfo(DTBAdResponse response) {
        if (response == null) {
            return null;
        }
        return "aps-bid;id=" + response.bidId()
                + ";slot=" + response.size().slotUUID()
                + ";size=" + response.sizeCode()
                + ";pp=" + response.pricePoint();
    }

    /** The bid's price point, e.g. "pp_" + slot UUID. */
    public static String getPricePoint(DTBAdResponse response) {
        return response == null ? null : response.pricePoint();
    }
}
