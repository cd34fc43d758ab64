package com.pelsarix.clipkey.keyboard;

import com.pelsarix.clipkey.clips.Clip;

import java.util.function.Consumer;

import org.apmem.tools.layouts.FlowLayout;

/**
 * Adds one clip button per item to the given layout; every item must be a Clip, or the cast
 * throws.
 */
final class ClipListConsumer implements Consumer<Object> {

    private final KeyboardView keyboardView;
    private final FlowLayout layout;

    private ClipListConsumer(KeyboardView keyboardView, FlowLayout layout) {
        this.keyboardView = keyboardView;
        this.layout = layout;
    }

    static Consumer<Object> create(KeyboardView keyboardView, FlowLayout layout) {
        return new ClipListConsumer(keyboardView, layout);
    }

    @Override
    public void accept(Object item) {
        keyboardView.addClipButton(layout, (Clip) item);
    }
}
