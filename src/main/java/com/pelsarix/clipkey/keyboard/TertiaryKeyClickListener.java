/*
 * Forwards clicks to KeyboardView.onKeyboardButtonClick; the four-argument KeyboardView
 * constructor passes it to the repeat touch handler used by the editing keys.
 */
package com.pelsarix.clipkey.keyboard;

import android.view.View;

final class TertiaryKeyClickListener implements View.OnClickListener {

    private final KeyboardView keyboardView;

    private TertiaryKeyClickListener(KeyboardView keyboardView) {
        this.keyboardView = keyboardView;
    }

    static View.OnClickListener create(KeyboardView keyboardView) {
        return new TertiaryKeyClickListener(keyboardView);
    }

    @Override
    public void onClick(View view) {
        keyboardView.onKeyboardButtonClick(view);
    }
}
