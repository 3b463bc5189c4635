/*
 * Adds longs without wrapping past Long.MAX_VALUE, both for plain values and for an AtomicLong
 * updated in a compare-and-set retry loop.
 */
package app.model;

import java.util.concurrent.atomic.AtomicLong;

public abstract class SaturatingLongMath {
    // Adds to the counter, capping at Long.MAX_VALUE; returns the previous value
    public static long addSaturated(AtomicLong counter, long addValue) {
        long current;
        do {
            current = counter.get();
            if (current == Long.MAX_VALUE) {
                return Long.MAX_VALUE;
            }
        } while (!counter.compareAndSet(current, saturatedAdd(current, addValue)));
        return current;
    }

    public static long saturatedAdd(long a, long b) {
        long sum = a + b;
        // Any negative sum becomes Long.MAX_VALUE; for example, Long.MAX_VALUE - 1 plus 5 wraps
        // negative and therefore yields Long.MAX_VALUE.
        return sum < 0L ? Long.MAX_VALUE : sum;
    }
}
