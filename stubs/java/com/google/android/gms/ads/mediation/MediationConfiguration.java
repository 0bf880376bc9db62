// Stand-in for the Google Mobile Ads SDK class MediationConfiguration, written for this project (not the real SDK).
package com.google.android.gms.ads.mediation;

import android.os.Bundle;

/** The server parameters of one configured use of an adapter, passed to Adapter.initialize. */
public class MediationConfiguration {
    private final Bundle serverParameters;

    public MediationConfiguration(Bundle serverParameters) {
        this.serverParameters = serverParameters;
    }

    public Bundle getServerParameters() {
        return serverParameters;
    }
}
