/*
 * Yields every element of the first iterator and then every element of the second, computing each
 * element ahead through AbstractComputedIterator.
 */
package com.valtato.concat;

import com.valtato.iter.AbstractComputedIterator;

import java.util.Iterator;

public class ConcatenatingIterator<T> extends AbstractComputedIterator<T> {
    private final Iterator<? extends T> first;
    private final Iterator<? extends T> second;
    private boolean firstActive;

    public ConcatenatingIterator(Iterator<? extends T> first, Iterator<? extends T> second) {
        this.first = first;
        this.second = second;
        firstActive = true;
    }

    @Override
    protected void computeNext() {
        // Once first is found empty, firstActive stays false, so first is never asked again.
        if (firstActive) {
            if (first.hasNext()) {
                nextValue = first.next();
                ready = true;
                return;
            } else {
                firstActive = false;
            }
        }

        if (second.hasNext()) {
            nextValue = second.next();
            ready = true;
        } else {
            // A false ready tells the base class that both sources are exhausted.
            ready = false;
        }
    }
}
