package app.model;

import java.util.concurrent.atomic.AtomicLong;

public abstract class SaturatingLongMath {
    // Adds to the counter, capping at Long.MAX_VALUE; returns the previous value
    public static long addSaturated(AtomicLong atomicLong, long addValue) {
        long tempLongValue;
        do {
            tempLongValue = atomicLong.get();
            // Once saturated, the counter never changes again, so return without attempting a
            // write.
            if (tempLongValue == Long.MAX_VALUE) {
                return Long.MAX_VALUE;
            }
        } while (!atomicLong.compareAndSet(tempLongValue, saturatedAdd(tempLongValue, addValue)));
        return tempLongValue;
    }

    public static long saturatedAdd(long valueOne, long valueTwo) {
        // Assumes non-negative inputs: Long.MAX_VALUE + 1 wraps to Long.MIN_VALUE, which is turned
        // back into Long.MAX_VALUE.
        long tempLongValue = valueOne + valueTwo;
        return tempLongValue < 0L ? Long.MAX_VALUE : tempLongValue;
    }
}
