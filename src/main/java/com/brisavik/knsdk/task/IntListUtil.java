package com.brisavik.knsdk.task;

import java.util.List;

/**
 * Sums two integers and appends the result to the given list.
 */
public final class IntListUtil {
    /**
     * The sum wraps on int overflow before boxing, so Integer.MAX_VALUE + 1 adds
     * Integer.MIN_VALUE.
     */
    public static void addSumTo(int a, int b, List<? super Integer> list) {
        list.add(a + b);
    }
}
