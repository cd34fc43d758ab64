/*
 * Stand-in for the ad view of Google's mobile ads SDK, which no public registry here serves.
 * It shows a plain empty banner area and fetches nothing; only the calls that
 * ClipKeyPreferencesActivity makes, under the names it makes them.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    private AdRequest request;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Loads an ad for the request: the stand-in only keeps the request.
     */
    public void loadAd(AdRequest request) {
        this.request = request;
    }

    /**
     * The request last loaded, or null.
     */
    public AdRequest getLoadedRequest() {
        return request;
    }
}
