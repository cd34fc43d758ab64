/*
 * A deferred pin action bound to one clip when the menu opens; the menu's second row runs it,
 * which calls KeyboardView.pinClip.
 */
package com.pelsarix.clipkey.keyboard;

import com.pelsarix.clipkey.clips.Clip;

final class PinClipRunnable implements Runnable {

    private final KeyboardView keyboardView;
    private final Clip clip;

    private PinClipRunnable(KeyboardView keyboardView, Clip clip) {
        this.keyboardView = keyboardView;
        this.clip = clip;
    }

    static Runnable create(KeyboardView keyboardView, Clip clip) {
        return new PinClipRunnable(keyboardView, clip);
    }

    @Override
    public void run() {
        keyboardView.pinClip(clip);
    }
}
