// Stand-in for the Vungle SDK class com.vungle.ads.AdConfig, written for this project (not the real SDK class).
package com.vungle.ads;

/** Per-ad options passed to an ad's constructor. The stand-in carries no options. */
public class AdConfig {

    public AdConfig() {
    }
}
