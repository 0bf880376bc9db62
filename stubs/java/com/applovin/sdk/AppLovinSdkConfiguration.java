// Stand-in for the AppLovin SDK class com.applovin.sdk.AppLovinSdkConfiguration, written for this project (not the real SDK).
package com.applovin.sdk;

/** What AppLovinSdk hands to its initialization listener once it is ready. */
public final class AppLovinSdkConfiguration {
    AppLovinSdkConfiguration() {
    }
}
