/*
 * Stand-in for the initializer of Google's mobile ads SDK (see AdView). There is nothing to
 * initialize: the stand-in contacts nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    private MobileAds() {
    }

    /**
     * Initializes the SDK for the app id.
     */
    public static void initialize(Context context, String appId) {
    }
}
