/*
 * Stand-in for the ad request of Google's mobile ads SDK (see AdView), built by
 * AdRequest.Builder. It carries nothing, since the stand-in fetches no ads.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    /**
     * The request builder.
     */
    public static final class Builder {

        /**
         * Adds a test device id; no ads are fetched, so none is kept.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        /**
         * Builds the request.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
