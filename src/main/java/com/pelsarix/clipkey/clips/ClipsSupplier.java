/*
 * Adapts a BoundedClipsList to Supplier by asking the list for its clips anew on each get, so a
 * ClipSnapshot sees the list as it is when read.
 */
package com.pelsarix.clipkey.clips;

import com.valtato.CollectIterable;
import com.valtato.base.Supplier;

final class ClipsSupplier implements Supplier<CollectIterable<Clip>> {
    private final BoundedClipsList list;

    private ClipsSupplier(BoundedClipsList list) {
        this.list = list;
    }

    static Supplier<CollectIterable<Clip>> of(BoundedClipsList list) {
        return new ClipsSupplier(list);
    }

    @Override
    public CollectIterable<Clip> get() {
        return list.getClips();
    }
}
