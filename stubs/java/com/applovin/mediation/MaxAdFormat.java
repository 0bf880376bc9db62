// Stand-in for the AppLovin MAX SDK class com.applovin.mediation.MaxAdFormat, written for this project (not the real SDK).
package com.applovin.mediation;

/** The banner-type formats a MaxAdView can be created with. */
public final class MaxAdFormat {
    public static final MaxAdFormat BANNER = new MaxAdFormat("BANNER");
    public static final MaxAdFormat LEADER = new MaxAdFormat("LEADER");
    public static final MaxAdFormat MREC = new MaxAdFormat("MREC");

    private final String label;

    private MaxAdFormat(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
