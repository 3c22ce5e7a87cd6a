// Stand-in for the Google Mobile Ads SDK's AdRequest (not rebuilt here): it only carries the
// network extras (e.g. "npa" = "1" for non-personalised ads) that a real request would send.
package com.google.android.gms.ads;

import android.os.Bundle;

public final class AdRequest {
    private final Bundle networkExtras;

    private AdRequest(Bundle networkExtras) {
        this.networkExtras = networkExtras;
    }

    public static final class Builder {
        private final Bundle extras = new Bundle();

        /**
         * The SDK's version also takes the adapter class.
         */
        public Builder addNetworkExtrasBundle(Bundle bundle) {
            extras.putAll(bundle);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(new Bundle(extras));
        }
    }
}
