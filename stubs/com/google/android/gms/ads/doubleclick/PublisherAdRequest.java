// Stand-in for Google's ads SDK (com.google.android.gms.ads.doubleclick.PublisherAdRequest).
package com.google.android.gms.ads.doubleclick;

import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;

import java.util.Collections;
import java.util.List;

public final class PublisherAdRequest extends AdRequest {
    private PublisherAdRequest(Bundle customTargeting) {
        super(customTargeting);
    }

    public static final class Builder {
        private final Bundle customTargeting = new Bundle();

        public Builder addCustomTargeting(String key, String value) {
            return addCustomTargeting(key, Collections.singletonList(value));
        }

        public Builder addCustomTargeting(String key, List<String> values) {
            putTargeting(customTargeting, key, values);
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(new Bundle(customTargeting));
        }
    }
}
