/*
 * Forwards a long click on a clip button to KeyboardView.onClipLongClicked, which opens the clip
 * menu and returns true so the ordinary click does not also fire.
 */
package com.pelsarix.clipkey.keyboard;

import android.view.View;

final class ClipItemLongClickListener implements View.OnLongClickListener {

    private final KeyboardView keyboardView;

    private ClipItemLongClickListener(KeyboardView keyboardView) {
        this.keyboardView = keyboardView;
    }

    static View.OnLongClickListener create(KeyboardView keyboardView) {
        return new ClipItemLongClickListener(keyboardView);
    }

    @Override
    public boolean onLongClick(View view) {
        return keyboardView.onClipLongClicked(view);
    }
}
