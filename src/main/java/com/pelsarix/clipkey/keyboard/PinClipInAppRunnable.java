/*
 * A deferred pin-in-app action that holds the clip and the app that was current when the menu
 * opened, and calls KeyboardView.pinClipInApp from the menu's third row. Because the app is held
 * here, switching apps later does not change the target.
 */
package com.pelsarix.clipkey.keyboard;

import com.pelsarix.clipkey.clips.PinnedApp;
import com.pelsarix.clipkey.clips.Clip;

final class PinClipInAppRunnable implements Runnable {

    private final KeyboardView keyboardView;
    private final Clip clip;
    private final PinnedApp appInfo;

    private PinClipInAppRunnable(KeyboardView keyboardView, Clip clip, PinnedApp appInfo) {
        this.keyboardView = keyboardView;
        this.clip = clip;
        this.appInfo = appInfo;
    }

    static Runnable create(KeyboardView keyboardView, Clip clip, PinnedApp appInfo) {
        return new PinClipInAppRunnable(keyboardView, clip, appInfo);
    }

    @Override
    public void run() {
        keyboardView.pinClipInApp(clip, appInfo);
    }
}
