// Stand-in for the ironSource SDK class com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo, written for this project (not the real SDK).
package com.ironsource.mediationsdk.adunit.adapter.utility;

/** Facts about a loaded ironSource ad. Revenue is derived from the ad unit (placement) name. */
public final class AdInfo {
    private final String adUnit;
    private final double revenue;

    public AdInfo(String adUnit) {
        this.adUnit = adUnit == null ? "" : adUnit;
        this.revenue = this.adUnit.length() / 1000.0;
    }

    public String getAdUnit() {
        return adUnit;
    }

    public double getRevenue() {
        return revenue;
    }

    public String getPrecision() {
        return "exact";
    }
}
