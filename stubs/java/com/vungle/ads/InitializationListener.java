// Stand-in for the Vungle SDK listener type com.vungle.ads.InitializationListener, written for this project (not the real SDK type).
package com.vungle.ads;

/** Outcome of {@link VungleAds#init}. */
public interface InitializationListener {

    void onSuccess();

    void onError(VungleError vungleError);
}
