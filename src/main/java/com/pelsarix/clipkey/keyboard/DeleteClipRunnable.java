package com.pelsarix.clipkey.keyboard;

import com.pelsarix.clipkey.clips.Clip;

/**
 * Deferred delete of one clip, bound when the menu opens and run from the first item.
 */
final class DeleteClipRunnable implements Runnable {

    private final KeyboardView keyboardView;
    private final Clip clip;

    private DeleteClipRunnable(KeyboardView keyboardView, Clip clip) {
        this.keyboardView = keyboardView;
        this.clip = clip;
    }

    static Runnable create(KeyboardView keyboardView, Clip clip) {
        return new DeleteClipRunnable(keyboardView, clip);
    }

    @Override
    public void run() {
        keyboardView.deleteClip(clip);
    }
}
