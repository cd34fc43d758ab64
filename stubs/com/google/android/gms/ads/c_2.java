/*
 * Stand-in for the ad request of Google's mobile ads SDK (see AdView), built by c_2.a. It
 * carries nothing, since the stand-in fetches no ads.
 */
package com.google.android.gms.ads;

public final class c_2 {

    private c_2() {
    }

    /**
     * The request builder.
     */
    public static final class a {

        /**
         * Adds a test device id; no ads are fetched, so none is kept.
         */
        public a b(String deviceId) {
            return this;
        }

        /**
         * Builds the request.
         */
        public c_2 a() {
            return new c_2();
        }
    }
}
