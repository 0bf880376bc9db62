// Stand-in for the Unity LevelPlay SDK class com.unity3d.mediation.LevelPlayAdInfo, written for this project (not the real SDK).
package com.unity3d.mediation;

/** Facts about a loaded LevelPlay ad. Revenue is derived from the ad unit id. */
public final class LevelPlayAdInfo {
    private final String adUnitId;
    private final double revenue;

    public LevelPlayAdInfo(String adUnitId) {
        this.adUnitId = adUnitId == null ? "" : adUnitId;
        this.revenue = this.adUnitId.length() / 1000.0;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public double getRevenue() {
        return revenue;
    }

    public String getPrecision() {
        return "exact";
    }
}
