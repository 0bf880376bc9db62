// Stand-in for the Google Mobile Ads SDK class AdManagerAdRequest, written for this project (not the real SDK).
package com.google.android.gms.ads.admanager;

import android.os.Bundle;
import com.google.android.gms.ads.AdRequest;
import java.util.ArrayList;
import java.util.List;

/**
 * An Ad Manager request with custom targeting and a publisher-provided ID. Custom targeting is a
 * Bundle: a key added with one value holds a String, a key added with a list holds an
 * ArrayList of String.
 */
public final class AdManagerAdRequest extends AdRequest {
    private final Bundle customTargeting;
    private final String publisherProvidedId;

    private AdManagerAdRequest(Bundle customTargeting, String publisherProvidedId) {
        this.customTargeting = customTargeting;
        this.publisherProvidedId = publisherProvidedId;
    }

    /** A copy of the custom targeting the request carries. */
    public Bundle getCustomTargeting() {
        return new Bundle(customTargeting);
    }

    public String getPublisherProvidedId() {
        return publisherProvidedId;
    }

    public static class Builder {
        private final Bundle customTargeting = new Bundle();
        private String publisherProvidedId;

        public Builder() {
        }

        public Builder addCustomTargeting(String key, String value) {
            customTargeting.putString(key, value);
            return this;
        }

        public Builder addCustomTargeting(String key, List<String> values) {
            customTargeting.putStringArrayList(key, values == null ? null : new ArrayList<>(values));
            return this;
        }

        public Builder setPublisherProvidedId(String publisherProvidedId) {
            this.publisherProvidedId = publisherProvidedId;
            return this;
        }

        public AdManagerAdRequest build() {
            return new AdManagerAdRequest(new Bundle(customTargeting), publisherProvidedId);
        }
    }
}
