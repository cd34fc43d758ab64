package com.pelsarix.clipkey.keyboard;

import com.pelsarix.clipkey.clips.Clip;

import org.apmem.tools.layouts.FlowLayout;

/**
 * Adds one clip button per item to the given layout; every item must be a Clip, or the cast
 * throws.
 */
final class ClipListConsumer implements com.a.a.a.a {

    private final KeyboardView keyboardView;
    private final FlowLayout layout;

    private ClipListConsumer(KeyboardView keyboardView, FlowLayout layout) {
        this.keyboardView = keyboardView;
        this.layout = layout;
    }

    static com.a.a.a.a create(KeyboardView keyboardView, FlowLayout layout) {
        return new ClipListConsumer(keyboardView, layout);
    }

    @Override
    public void a(Object item) {
        keyboardView.addClipButton(layout, (Clip) item);
    }
}
