/*
 * Forwards a long click on the globe key to KeyboardView.onGlobeLongClick, which opens the input
 * method picker and returns true to consume the event.
 */
package com.pelsarix.clipkey.keyboard;

import android.view.View;

final class GlobeLongClickListener implements View.OnLongClickListener {

    private final KeyboardView keyboardView;

    private GlobeLongClickListener(KeyboardView keyboardView) {
        this.keyboardView = keyboardView;
    }

    static View.OnLongClickListener create(KeyboardView keyboardView) {
        return new GlobeLongClickListener(keyboardView);
    }

    @Override
    public boolean onLongClick(View view) {
        return keyboardView.onGlobeLongClick(view);
    }
}
