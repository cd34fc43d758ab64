package com.pelsarix.clipkey;

/**
 * The attribute arrays that custom views and preferences read by index.
 */
public final class Styleables {

    public static final class Attrs {
        /**
         * 0 min value, 1 max value, 2 value, 3 displayed values (text array), 4 persisted values
         * (int array).
         */
        public static final int[] NumberPickerPreference = R.styleable.NumberPickerPreference;
    }
}
