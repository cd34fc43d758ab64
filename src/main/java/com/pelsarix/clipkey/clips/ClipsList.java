/*
 * The collection operations ClipStore needs from each per-type clip list, iterated in order.
 */
package com.pelsarix.clipkey.clips;

interface ClipsList extends Iterable<Clip> {

    void add(Clip clip);

    void addFirst(Clip clip);

    boolean remove(Clip clip);

    void removeFirstOccurrence(Clip clip);

    boolean hasClips();
}
