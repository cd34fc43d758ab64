/*
 * Forwards a click on a clip button to KeyboardView.onKeyboardButtonClick, whose default branch
 * commits the button's text; the static factory stands in for the private constructor.
 */
package com.pelsarix.clipkey.keyboard;

import android.view.View;

final class ClipItemClickListener implements View.OnClickListener {

    private final KeyboardView keyboardView;

    private ClipItemClickListener(KeyboardView keyboardView) {
        this.keyboardView = keyboardView;
    }

    static View.OnClickListener create(KeyboardView keyboardView) {
        return new ClipItemClickListener(keyboardView);
    }

    @Override
    public void onClick(View view) {
        keyboardView.onKeyboardButtonClick(view);
    }
}
