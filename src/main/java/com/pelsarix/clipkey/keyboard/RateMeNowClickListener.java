/*
 * Sends a tap on the rateMeNow button to KeyboardView.onRateMeClick, which records the state,
 * refreshes, and then opens the rating page.
 */
package com.pelsarix.clipkey.keyboard;

import android.view.View;

final class RateMeNowClickListener implements View.OnClickListener {

    private final KeyboardView keyboardView;

    private RateMeNowClickListener(KeyboardView keyboardView) {
        this.keyboardView = keyboardView;
    }

    static View.OnClickListener create(KeyboardView keyboardView) {
        return new RateMeNowClickListener(keyboardView);
    }

    @Override
    public void onClick(View view) {
        keyboardView.onRateMeClick(view);
    }
}
