/*
 * Wraps an Iterable and asks it for its iterator only on the first call to hasNext, next or
 * remove, then passes every call to that iterator.
 */
package com.valtato.iter;

import java.util.Iterator;

public class LazyIterator<T> implements Iterator<T> {

    private Iterator<? extends T> delegate;
    private final Iterable<? extends T> iterable;

    public LazyIterator(Iterable<? extends T> iterable) {
        this.iterable = iterable;
    }

    private void initIterator() {
        if (delegate == null) {
            delegate = iterable.iterator();
        }
    }

    @Override
    public boolean hasNext() {
        initIterator();
        return delegate.hasNext();
    }

    @Override
    public T next() {
        initIterator();
        return delegate.next();
    }

    @Override
    public void remove() {
        initIterator();
        // Whether removal works depends on the wrapped iterator.
        delegate.remove();
    }
}
