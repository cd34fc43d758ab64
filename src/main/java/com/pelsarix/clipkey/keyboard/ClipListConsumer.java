/*
 * Binds a KeyboardView to one target FlowLayout so populateClipboardItems can hand it to forEach.
 * Each accepted clip then becomes a button in that layout through addClipButton, in iteration
 * order.
 */
package com.pelsarix.clipkey.keyboard;

import com.pelsarix.clipkey.clips.Clip;

import java.util.function.Consumer;

import org.apmem.tools.layouts.FlowLayout;

/**
 * Adds one clip button per clip to the given layout.
 */
final class ClipListConsumer implements Consumer<Clip> {

    private final KeyboardView keyboardView;
    /**
     * The container every button goes into; each consumer serves exactly one section, pinned or
     * normal.
     */
    private final FlowLayout layout;

    private ClipListConsumer(KeyboardView keyboardView, FlowLayout layout) {
        this.keyboardView = keyboardView;
        this.layout = layout;
    }

    static Consumer<Clip> create(KeyboardView keyboardView, FlowLayout layout) {
        return new ClipListConsumer(keyboardView, layout);
    }

    @Override
    public void accept(Clip clip) {
        keyboardView.addClipButton(layout, clip);
    }
}
