package com.pelsarix.clipkey.keyboard;

import com.pelsarix.clipkey.clips.Clip;

/**
 * Deferred unpin of one clip, bound when the menu opens and run from the first item.
 */
final class UnpinClipRunnable implements Runnable {

    private final KeyboardView keyboardView;
    private final Clip clip;

    private UnpinClipRunnable(KeyboardView keyboardView, Clip clip) {
        this.keyboardView = keyboardView;
        this.clip = clip;
    }

    static Runnable create(KeyboardView keyboardView, Clip clip) {
        return new UnpinClipRunnable(keyboardView, clip);
    }

    @Override
    public void run() {
        keyboardView.unpinClip(clip);
    }
}
