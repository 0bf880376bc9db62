// Stand-in for the Vungle SDK listener type com.vungle.ads.BannerAdListener, written for this project (not the real SDK type).
package com.vungle.ads;

/** Listener for a {@link VungleBannerView}; it adds nothing to {@link BaseAdListener}. */
public interface BannerAdListener extends BaseAdListener {
}
