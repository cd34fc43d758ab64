/*
 * Sends a tap on the rateMeNever button to KeyboardView.onRateMeClick, which records the dialog
 * state by view id and refreshes the panel.
 */
package com.pelsarix.clipkey.keyboard;

import android.view.View;

final class RateMeNeverClickListener implements View.OnClickListener {

    private final KeyboardView keyboardView;

    private RateMeNeverClickListener(KeyboardView keyboardView) {
        this.keyboardView = keyboardView;
    }

    static View.OnClickListener create(KeyboardView keyboardView) {
        return new RateMeNeverClickListener(keyboardView);
    }

    @Override
    public void onClick(View view) {
        keyboardView.onRateMeClick(view);
    }
}
