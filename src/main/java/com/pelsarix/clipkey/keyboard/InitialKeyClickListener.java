/*
 * Forwards clicks to KeyboardView.onKeyboardButtonClick; the two-argument KeyboardView constructor
 * passes it to the repeat touch handler used by the editing keys.
 */
package com.pelsarix.clipkey.keyboard;

import android.view.View;

final class InitialKeyClickListener implements View.OnClickListener {

    private final KeyboardView keyboardView;

    private InitialKeyClickListener(KeyboardView keyboardView) {
        this.keyboardView = keyboardView;
    }

    static View.OnClickListener create(KeyboardView keyboardView) {
        return new InitialKeyClickListener(keyboardView);
    }

    @Override
    public void onClick(View view) {
        keyboardView.onKeyboardButtonClick(view);
    }
}
