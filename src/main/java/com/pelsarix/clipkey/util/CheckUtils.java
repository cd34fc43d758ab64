package com.pelsarix.clipkey.util;

import java.util.Collection;

/**
 * Checks various assertions and otherwise throws {@link IllegalArgumentException} when the given argument fails them.
 */
public class CheckUtils {
    /**
     * Tests if the given object is null and throws {@link IllegalArgumentException} in that case.
     *
     * @param object the object to check.
     * @return the object when not null.
     * @throws IllegalArgumentException when the object is null.
     */
    public static <T> T requireNonNull(T object) {
        if (object == null) {
            throw new IllegalArgumentException("Argument must not be null.");
        }
        return object;
    }

    /**
     * Tests if the given char sequence is null or empty and throws {@link IllegalArgumentException} in that case.
     *
     * @param input the char sequence to check.
     * @return the char sequence when not null or empty.
     * @throws IllegalArgumentException when the char sequence is null or empty.
     */
    public static CharSequence requireNotEmpty(CharSequence input) {
        // Throws for an empty sequence as well as for null.
        if (isEmpty(input)) {
            throw new IllegalArgumentException(
                "Argument must not be null.");
        } else {
            return input;
        }
    }

    /**
     * Tests if the given char sequence is null or empty.
     *
     * @param input the char sequence to test.
     * @return true when the sequence is null or empty; otherwise false.
     */
    public static boolean isEmpty(CharSequence input) {
        // A CharSequence of length 0 and null are both treated as empty.
        return input == null || input.length() == 0;
    }

    /**
     * Tests if the given char sequence is not null or empty.
     *
     * @param input the char sequence to test.
     * @return false when the sequence is null or empty; otherwise true.
     */
    public static boolean isNotEmpty(CharSequence input) {
        return !isEmpty(input);
    }


    /**
     * Tests if the given collection is null or empty.
     *
     * @param collection the collection to test.
     * @return true when the collection is null or empty; otherwise false.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * Tests if the given array is null or empty.
     *
     * @param objects the array to test.
     * @return true when the array is null or empty; otherwise false.
     */
    public static boolean isEmpty(Object[] objects) {
        return objects == null || objects.length == 0;
    }

    /**
     * Tests if the given array isn't null or empty.
     *
     * @param objects the array to test.
     * @return false when the array is null or empty; otherwise true.
     */
    public static boolean isNotEmpty(Object[] objects) {
        // True only for a non-null array with at least one element.
        return !isEmpty(objects);
    }

    /**
     * Tests if any of the other instances equals the first argument.
     *
     * @param value  the instance to compare with all other arguments.
     * @param values the other instances to compare with the first argument.
     * @return true when one of the instances equals the first argument or both are null; otherwise false.
     */
    public static boolean containsEqual(Object value, Object... values) {
        // Equality follows value.equals, so the first argument decides the comparison. Empty
        // varargs give false. A null value matches only a null element.
        for (Object o : values) {
            if (value == null && o == null || value != null && value.equals(o)) {
                return true;
            }
        }
        return false;
    }
}
