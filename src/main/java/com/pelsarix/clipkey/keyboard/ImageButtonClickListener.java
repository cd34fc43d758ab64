/*
 * A plain click listener for toolbar keys that do not repeat; each click goes to
 * KeyboardView.onKeyboardButtonClick and is dispatched by view id.
 */
package com.pelsarix.clipkey.keyboard;

import android.view.View;

final class ImageButtonClickListener implements View.OnClickListener {

    private final KeyboardView keyboardView;

    private ImageButtonClickListener(KeyboardView keyboardView) {
        this.keyboardView = keyboardView;
    }

    static View.OnClickListener create(KeyboardView keyboardView) {
        return new ImageButtonClickListener(keyboardView);
    }

    @Override
    public void onClick(View view) {
        keyboardView.onKeyboardButtonClick(view);
    }
}
