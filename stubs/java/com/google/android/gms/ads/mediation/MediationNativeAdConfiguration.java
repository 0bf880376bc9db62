// Stand-in for the Google Mobile Ads SDK class MediationNativeAdConfiguration, written for this project (not the real SDK).
package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.os.Bundle;

/**
 * What the mediation layer passes an adapter to load a native ad: a context and the server
 * parameters.
 */
public class MediationNativeAdConfiguration {
    private final Context context;
    private final Bundle serverParameters;

    public MediationNativeAdConfiguration(Context context, Bundle serverParameters) {
        this.context = context;
        this.serverParameters = serverParameters;
    }

    public Context getContext() {
        return context;
    }

    public Bundle getServerParameters() {
        return serverParameters;
    }
}
