// Stand-in for the Meta Audience Network interface com.facebook.ads.Ad, written for this project (not the real SDK).
package com.facebook.ads;

/** Common face of the ad formats, passed to listener callbacks. */
public interface Ad {
    boolean isAdLoaded();

    void destroy();
}
