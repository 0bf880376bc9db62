// Stand-in for the image type of the ironSource SDK's native ads (package com.ironsource.mediationsdk.ads.nativead), written for this project (not the real SDK).
package com.ironsource.mediationsdk.ads.nativead;

import android.graphics.drawable.Drawable;
import android.net.Uri;

/** An image of a native ad (its icon): where it comes from and the drawable to show. */
public final class NativeAdImage {
    private final Uri uri;
    private final Drawable drawable;

    public NativeAdImage(Uri uri, Drawable drawable) {
        this.uri = uri;
        this.drawable = drawable;
    }

    public Uri getUri() {
        return uri;
    }

    public Drawable getDrawable() {
        return drawable;
    }
}
