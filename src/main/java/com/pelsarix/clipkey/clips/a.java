/*
 * Holds a single public int constant inside a nested static class.
 */
package com.pelsarix.clipkey.clips;

public final class a {

    public static final class a_2 {
        public static final int dataBinding = 2131623941;

    }
}
