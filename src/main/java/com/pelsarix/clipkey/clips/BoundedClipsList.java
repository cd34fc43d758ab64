package com.pelsarix.clipkey.clips;

import com.pelsarix.clipkey.util.ListUtils;
import com.valtato.CollectIterable;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * A list of clips of one type, newest first, that can be cut to a maximum size.
 */
class BoundedClipsList implements ClipsList {
    private final LinkedList<Clip> clips = new LinkedList<>();

    public void clear() {
        clips.clear();
    }

    boolean containsClip(Clip clip) {
        return clips.contains(clip);
    }

    /**
     * A live view: it shows the clips present when it is iterated.
     */
    CollectIterable<Clip> getClips() {
        return CollectIterable.of(clips);
    }

    /**
     * Removes the oldest clips, those at the end, until at most max remain.
     */
    void trimTo(int max) {
        ListUtils.truncate(clips, max);
    }

    @Override
    public void add(Clip clip) {
        clips.add(clip);
    }

    @Override
    public void addFirst(Clip clip) {
        clips.addFirst(clip);
    }

    @Override
    public boolean remove(Clip clip) {
        return clips.remove(clip);
    }

    @Override
    public void removeFirstOccurrence(Clip clip) {
        clips.removeFirstOccurrence(clip);
    }

    @Override
    public boolean hasClips() {
        return !clips.isEmpty();
    }

    @Override
    public Iterator<Clip> iterator() {
        return clips.iterator();
    }
}
