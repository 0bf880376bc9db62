// Stand-in for the Amazon APS SDK class com.amazon.device.ads.DTBAdSize, written for this project (not the real SDK).
package com.amazon.device.ads;

/** One slot of a bid request: a slot UUID, with a width and height for display and video slots. */
public class DTBAdSize {
    private final int width;
    private final int height;
    private final String slotUUID;

    public DTBAdSize(int width, int height, String slotUUID) {
        this.width = width;
        this.height = height;
        this.slotUUID = slotUUID;
    }

    int width() {
        return width;
    }

    int height() {
        return height;
    }

    String slotUUID() {
        return slotUUID;
    }

    boolean isVideo() {
        return false;
    }

    boolean isInterstitial() {
        return false;
    }

    /** A full-screen display slot; it has no width or height. */
    public static class DTBInterstitialAdSize extends DTBAdSize {
        public DTBInterstitialAdSize(String slotUUID) {
            super(0, 0, slotUUID);
        }

        @Override
        boolean isInterstitial() {
            return true;
        }
    }

    /** A video slot of the given player size. */
    public static class DTBVideo extends DTBAdSize {
        public DTBVideo(int width, int height, String slotUUID) {
            super(width, height, slotUUID);
        }

        @Override
        boolean isVideo() {
            return true;
        }
    }
}
