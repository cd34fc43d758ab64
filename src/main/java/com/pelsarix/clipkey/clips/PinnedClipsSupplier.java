/*
 * Supplies the pinned clips for one app by calling back into ClipStore on each get. A pinned
 * snapshot therefore joins that app's in-app pins with the global pins at the time it is read.
 */
package com.pelsarix.clipkey.clips;

import com.valtato.CollectIterable;
import com.valtato.base.Supplier;

final class PinnedClipsSupplier implements Supplier<CollectIterable<Clip>> {
    private final ClipStore store;
    private final PinnedApp app;

    private PinnedClipsSupplier(ClipStore store, PinnedApp app) {
        this.store = store;
        this.app = app;
    }

    static Supplier<CollectIterable<Clip>> of(ClipStore store, PinnedApp app) {
        return new PinnedClipsSupplier(store, app);
    }

    @Override
    public CollectIterable<Clip> get() {
        return store.getPinnedClipsFor(app);
    }
}
