/*
 * Sends a tap on the rateMeLater button to KeyboardView.onRateMeClick, which records the dialog
 * state by view id and refreshes the panel.
 */
package com.pelsarix.clipkey.keyboard;

import android.view.View;

final class RateMeLaterClickListener implements View.OnClickListener {

    private final KeyboardView keyboardView;

    private RateMeLaterClickListener(KeyboardView keyboardView) {
        this.keyboardView = keyboardView;
    }

    static View.OnClickListener create(KeyboardView keyboardView) {
        return new RateMeLaterClickListener(keyboardView);
    }

    @Override
    public void onClick(View view) {
        keyboardView.onRateMeClick(view);
    }
}
