/*
 * Lets onNext, onError and onComplete calls from different threads reach one Observer without
 * overlapping, through a work counter and an AtomicThrowable that the caller supplies and shares
 * across all three helpers.
 */
package app.model;

import io.reactivex.Observer;
import io.reactivex.internal.util.AtomicThrowable;
import java.util.concurrent.atomic.AtomicInteger;

// Serializes signals to the downstream; the counter marks whether a signal is in progress
public abstract class DrainHelper {
    public static void drainComplete(Observer downstream, AtomicInteger wip, AtomicThrowable errors) {
        // A nonzero count means an onNext is in flight; drainNext then sees the raised count and
        // delivers the terminal signal itself.
        if (wip.getAndIncrement() != 0) {
            return;
        }
        Throwable error = errors.terminate();
        if (error != null) {
            downstream.onError(error);
            return;
        }
        downstream.onComplete();
    }

    public static void drainError(Observer downstream, Throwable error, AtomicInteger wip, AtomicThrowable errors) {
        // Once the holder has been terminated it refuses further throwables, and those go to
        // ErrorReporter instead.
        if (errors.addThrowable(error)) {
            if (wip.getAndIncrement() != 0) {
                return;
            }
            downstream.onError(errors.terminate());
            return;
        }
        ErrorReporter.report(error);
    }

    public static void drainNext(Observer downstream, Object value, AtomicInteger wip, AtomicThrowable errors) {
        if (wip.get() != 0) {
            return;
        }
        if (!wip.compareAndSet(0, 1)) {
            return;
        }
        downstream.onNext(value);
        // A nonzero value after the decrement means a terminal call arrived during onNext, so that
        // terminal signal is sent here.
        if (wip.decrementAndGet() != 0) {
            Throwable error = errors.terminate();
            if (error != null) {
                downstream.onError(error);
                return;
            }
            downstream.onComplete();
        }
    }
}
