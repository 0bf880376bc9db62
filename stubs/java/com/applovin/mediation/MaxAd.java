// Stand-in for the AppLovin MAX SDK class com.applovin.mediation.MaxAd, written for this project (not the real SDK).
package com.applovin.mediation;

/** A loaded MAX ad. Its revenue is derived from the ad unit id so different units report different values. */
public final class MaxAd {
    private final String adUnitId;
    private final double revenue;

    public MaxAd(String adUnitId) {
        this.adUnitId = adUnitId == null ? "" : adUnitId;
        this.revenue = this.adUnitId.length() / 1000.0;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /** Revenue of one impression in USD. */
    public double getRevenue() {
        return revenue;
    }

    public String getRevenuePrecision() {
        return "exact";
    }
}
