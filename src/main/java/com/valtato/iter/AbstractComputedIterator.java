/*
 * Base for iterators that compute their elements one step ahead. A subclass's computeNext stores
 * the next element in nextValue and sets ready, or clears ready at the end.
 */
package com.valtato.iter;

import java.util.Iterator;
import java.util.NoSuchElementException;

abstract public class AbstractComputedIterator<T> implements Iterator<T> {

    protected T nextValue;
    protected boolean ready;
    protected boolean computed;

    abstract protected void computeNext();

    @Override
    public boolean hasNext() {
        // Only the first call computes; later calls just return ready until next moves on.
        if (!computed) {
            computeNext();
            computed = true;
        }
        return ready;
    }

    @Override
    public T next() {
        if (!computed) {
            hasNext();
        }
        if (!ready) {
            throw new NoSuchElementException();
        }
        T returnValue = nextValue;
        // Fetches the following element before returning, so the source is always one element
        // ahead. For example, after next returns the last element, ready is already false.
        computeNext();
        if (!ready) {
            // drop the reference once the iterator is exhausted
            nextValue = null;
        }
        return returnValue;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("remove not supported");
    }
}
