package com.pelsarix.clipkey.util;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ListUtils {
    /**
     * Returns the given list or an empty list when the given list is {@code null}.
     */
    public static <E> List<E> nullToEmpty(List<E> list) {
        return list == null ? Collections.emptyList() : list;
    }

    /**
     * Truncates a {@link LinkedList} so that elements are removed from the end, until the new size is reached.
     * Returns true when elements were removed.
     */
    public static boolean truncate(LinkedList<?> clips, final int maxCount) {
        if (CheckUtils.isEmpty(clips)) {
            return false;
        }

        boolean result = false;

        int max = maxCount < 0 ? 0 : maxCount;

        if (clips.size() > max) {
            while (clips.size() > max) {
                clips.removeLast();
            }

            result = true;
        }

        return result;
    }
}
