/*
 * Stores in-app pinned clips as one list per app in a HashMap, picking the list from each clip's
 * getApp. Adding and removing go through getOrCreateList, which rejects clips of any other type,
 * and a successful removal drops an app's entry once its list is empty. Iteration walks the apps
 * in HashMap order and each app's list in order.
 */
package com.pelsarix.clipkey.clips;

import com.valtato.CollectIterable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;

/**
 * Keeps a lazily created `LinkedList` of clips for each PinnedApp.
 */
class PinnedInAppClips implements ClipsList {
    private final HashMap<PinnedApp, LinkedList<Clip>> clipsByApp;

    public PinnedInAppClips() {
        clipsByApp = new HashMap<>();
    }

    /**
     * Throws for types other than in-app before touching the map. An app without an entry gets a
     * new empty list put into the map.
     */
    private LinkedList<Clip> getOrCreateList(Clip.ClipType type, PinnedApp app) {
        requireInAppType(type);
        LinkedList<Clip> existing = clipsByApp.get(app);
        if (existing == null) {
            existing = new LinkedList<>();
            clipsByApp.put(app, existing);
        }
        return existing;
    }

    private void requireInAppType(Clip.ClipType type) {
        if (type != Clip.ClipType.PINNED_IN_APP) {
            throw new IllegalArgumentException("This implementation of ClipsList cannot handle " + type + ".");
        }
    }

    private void removeIfEmpty(PinnedApp app) {
        LinkedList<Clip> existing = clipsByApp.get(app);
        if (existing != null && existing.isEmpty()) {
            clipsByApp.remove(app);
        }
    }

    /**
     * This lookup only reads: it never adds an entry, and an unknown app yields an empty iterable.
     */
    CollectIterable<Clip> getClips(PinnedApp app) {
        LinkedList<Clip> existing = clipsByApp.get(app);
        if (existing != null) {
            return CollectIterable.of(existing);
        } else {
            return CollectIterable.empty();
        }
    }

    public void clear() {
        clipsByApp.clear();
    }

    @Override
    public void add(Clip clip) {
        getOrCreateList(clip.getType(), clip.getApp()).add(clip);
    }

    @Override
    public void addFirst(Clip clip) {
        getOrCreateList(clip.getType(), clip.getApp()).addFirst(clip);
    }

    public boolean isEmpty() {
        return clipsByApp.isEmpty();
    }

    /**
     * Reports whether any app has an entry in the map.
     */
    @Override
    public boolean hasClips() {
        return !isEmpty();
    }

    @Override
    public boolean remove(Clip clip) {
        boolean removed = getOrCreateList(clip.getType(), clip.getApp()).remove(clip);
        // Also drops a list that was only created for this call, when the app had no entry.
        removeIfEmpty(clip.getApp());
        return removed;
    }

    @Override
    public void removeFirstOccurrence(Clip clip) {
        // removeIfEmpty runs only when a clip was actually removed.
        if (getOrCreateList(clip.getType(), clip.getApp()).removeFirstOccurrence(clip)) {
            removeIfEmpty(clip.getApp());
        }
    }

    @Override
    public Iterator<Clip> iterator() {
        return new Iterator<Clip>() {
            // A live view of the map's keys, so the map must not change structurally while this
            // iterator is in use.
            Iterator<PinnedApp> appIterator = clipsByApp.keySet().iterator();
            Iterator<Clip> clipIterator = null;
            Clip current = null;

            {
                // Pre-fetches the first clip so that hasNext is just a null check.
                advance();
            }

            // Takes the next clip of the current app; otherwise it moves to the next app's list
            // and tries again, which skips empty lists. current becomes null once every app has
            // been used up.
            private void advance() {
                if (clipIterator != null && clipIterator.hasNext()) {
                    current = clipIterator.next();
                } else if (!appIterator.hasNext()) {
                    current = null;
                } else {
                    clipIterator = clipsByApp.get(appIterator.next()).iterator();
                    advance();
                }
            }

            public Clip nextClip() {
                if (current == null) {
                    throw new NoSuchElementException();
                }
                Clip returnValue = current;
                advance();
                return returnValue;
            }

            @Override
            public boolean hasNext() {
                return current != null;
            }

            @Override
            public Clip next() {
                return nextClip();
            }

            @Override
            public void remove() {
                // Removing through the iterator is not supported; callers use remove(Clip)
                // instead.
                throw new UnsupportedOperationException();
            }
        };
    }
}
