// Stand-in for the Vungle SDK class com.vungle.ads.VungleAdSize, written for this project (not the real SDK class).
package com.vungle.ads;

/** A banner size in dp. */
public class VungleAdSize {

    public static final VungleAdSize BANNER = new VungleAdSize(320, 50);

    // Other sizes the stand-in picks from in getValidAdSizeFromSize.
    private static final VungleAdSize SHORT = new VungleAdSize(300, 50);
    private static final VungleAdSize MREC = new VungleAdSize(300, 250);
    private static final VungleAdSize LEADERBOARD = new VungleAdSize(728, 90);
    private static final VungleAdSize[] KNOWN = {LEADERBOARD, MREC, BANNER, SHORT};

    private final int width;
    private final int height;

    private VungleAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Returns the largest known size (by area) that fits in width x height, or {@link #BANNER}
     * when none fits. The placement id is not used by the stand-in.
     */
    public static VungleAdSize getValidAdSizeFromSize(int width, int height, String placementId) {
        VungleAdSize best = null;
        for (VungleAdSize s : KNOWN) {
            if (s.width <= width && s.height <= height
                    && (best == null || s.width * s.height > best.width * best.height)) {
                best = s;
            }
        }
        return best != null ? best : BANNER;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return "VungleAdSize(" + width + "x" + height + ")";
    }
}
