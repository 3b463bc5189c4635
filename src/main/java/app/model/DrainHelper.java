package app.model;

import java.util.concurrent.atomic.AtomicInteger;
import rxobserve.EventSink;
import rxutil.ErrorCollector;

// Serializes signals to the downstream; the counter marks whether a signal is in progress
public abstract class DrainHelper {
    public static void drainComplete(EventSink downstream, AtomicInteger wip, ErrorCollector errors) {
        // A non-zero count means onNext is running; that call sees this increment and delivers the
        // terminal signal itself.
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

    public static void drainError(EventSink downstream, Throwable error, AtomicInteger wip, ErrorCollector errors) {
        // Errors arriving after termination are not sent downstream but reported globally.
        if (errors.addError(error)) {
            if (wip.getAndIncrement() != 0) {
                return;
            }
            downstream.onError(errors.terminate());
            return;
        }
        ErrorReporter.report(error);
    }

    public static void drainNext(EventSink downstream, Object value, AtomicInteger wip, ErrorCollector errors) {
        // Values arriving while another signal is in progress are dropped, never queued.
        if (wip.get() != 0) {
            return;
        }
        if (!wip.compareAndSet(0, 1)) {
            return;
        }
        downstream.onNext(value);
        // Non-zero after the decrement means a terminal call came in during onNext; deliver it
        // here.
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
