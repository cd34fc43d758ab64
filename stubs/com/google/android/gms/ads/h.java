/*
 * Stand-in for the initializer of Google's mobile ads SDK (see AdView). It records the app id
 * and contacts nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class h {

    private static String appId;

    private h() {
    }

    /**
     * Initializes the SDK for the app id.
     */
    public static void a(Context context, String appId) {
        h.appId = appId;
    }

    public static String getAppId() {
        return appId;
    }
}
