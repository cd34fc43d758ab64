package com.valtato.base;

/**
 * Supplies a value on demand.
 *
 * @param <T> type of the supplied value
 */
public interface Supplier<T> {
    /**
     * Called on each use, so an implementation can hand back current state rather than a fixed
     * value.
     */
    T get();
}
