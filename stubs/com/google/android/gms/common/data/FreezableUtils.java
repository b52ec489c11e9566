/*
 * Stand-in for Google Play services' FreezableUtils: copies a buffer's items into a list that
 * outlives the buffer.
 */
package com.google.android.gms.common.data;

import java.util.ArrayList;

public final class FreezableUtils {
    private FreezableUtils() {
    }

    public static <T, E extends T> ArrayList<T> freezeIterable(Iterable<E> iterable) {
        ArrayList<T> list = new ArrayList<>();
        for (E item : iterable) {
            list.add(item);
        }
        return list;
    }
}
