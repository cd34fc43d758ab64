/*
 * Forwards clicks to KeyboardView.onKeyboardButtonClick; the three-argument KeyboardView
 * constructor passes it to the repeat touch handler used by the editing keys.
 */
package com.pelsarix.clipkey.keyboard;

import android.view.View;

final class SecondaryKeyClickListener implements View.OnClickListener {

    private final KeyboardView keyboardView;

    private SecondaryKeyClickListener(KeyboardView keyboardView) {
        this.keyboardView = keyboardView;
    }

    static View.OnClickListener create(KeyboardView keyboardView) {
        return new SecondaryKeyClickListener(keyboardView);
    }

    @Override
    public void onClick(View view) {
        keyboardView.onKeyboardButtonClick(view);
    }
}
