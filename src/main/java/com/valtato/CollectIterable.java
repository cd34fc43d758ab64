package com.valtato;

import com.valtato.concat.ConcatenatingIterator;
import com.valtato.iter.LazyIterator;

import java.util.Collections;
import java.util.Iterator;

/**
 * An iterable view of a source that is read afresh on each iteration. The for-each that callers
 * use is {@link Iterable#forEach}.
 *
 * @param <T> type of the elements
 */
public abstract class CollectIterable<T> implements Iterable<T> {

    /**
     * A view of the source; changes to the source show in later iterations.
     */
    public static <T> CollectIterable<T> of(final Iterable<? extends T> source) {
        return new CollectIterable<T>() {
            @Override
            public Iterator<T> iterator() {
                return new LazyIterator<T>(source);
            }
        };
    }

    public static <T> CollectIterable<T> empty() {
        return of(Collections.<T>emptyList());
    }

    /**
     * Every element of first, then every element of second. Neither source is asked for an
     * iterator before it is reached.
     */
    public static <T> CollectIterable<T> concat(final Iterable<? extends T> first, final Iterable<? extends T> second) {
        return new CollectIterable<T>() {
            @Override
            public Iterator<T> iterator() {
                return new ConcatenatingIterator<T>(new LazyIterator<T>(first), new LazyIterator<T>(second));
            }
        };
    }

    /**
     * Whether there is a first element, read when this is called.
     */
    public First first() {
        return new First(iterator().hasNext());
    }

    /**
     * The result of {@link #first()}.
     */
    public static final class First {
        private final boolean present;

        private First(boolean present) {
            this.present = present;
        }

        public boolean isAbsent() {
            return !present;
        }
    }
}
