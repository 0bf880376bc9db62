// Stand-in for the ironSource SDK class com.ironsource.mediationsdk.ads.nativead.LevelPlayMediaView, written for this project (not the real SDK).
package com.ironsource.mediationsdk.ads.nativead;

import android.content.Context;
import android.widget.FrameLayout;

/** The view a native ad's main media is shown in. */
public class LevelPlayMediaView extends FrameLayout {
    public LevelPlayMediaView(Context context) {
        super(context);
    }
}
