/*
 * A store callback that rebuilds the keyboard through KeyboardView.refresh each time ClipStore
 * reports a change; KeyboardView adds it on attach and removes it on detach.
 */
package com.pelsarix.clipkey.keyboard;

import com.pelsarix.clipkey.clips.ClipStore;

final class ClipboardChangeListener implements ClipStore.ClipChangeListener {

    private final KeyboardView keyboardView;

    private ClipboardChangeListener(KeyboardView keyboardView) {
        this.keyboardView = keyboardView;
    }

    static ClipStore.ClipChangeListener create(KeyboardView keyboardView) {
        return new ClipboardChangeListener(keyboardView);
    }

    @Override
    public void onClipsChanged() {
        keyboardView.refresh();
    }
}
