/*
 * Stand-in for the ad request of Google's mobile ads SDK (see AdView): a request with its test
 * devices, built by c_2.a.
 */
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class c_2 {

    private final List<String> testDevices;

    private c_2(List<String> testDevices) {
        this.testDevices = Collections.unmodifiableList(testDevices);
    }

    public List<String> getTestDevices() {
        return testDevices;
    }

    /**
     * The request builder.
     */
    public static final class a {
        private final List<String> testDevices = new ArrayList<>();

        /**
         * Adds a test device id.
         */
        public a b(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        /**
         * Builds the request.
         */
        public c_2 a() {
            return new c_2(new ArrayList<>(testDevices));
        }
    }
}
