package app.model;

import java.util.concurrent.atomic.AtomicInteger;
import rxobserve.EventSink;
import rxutil.ErrorCollector;

// Serializes signals to the downstream; the counter marks whether a signal is in progress
public abstract class DrainHelper {
    public static void drainComplete(EventSink downstream, AtomicInteger atomicInteger, ErrorCollector compositeErrorOne) {
        Throwable rx_errorOne;
        // A non-zero count means onNext is running; that call sees this increment and delivers the
        // terminal signal itself.
        if (atomicInteger.getAndIncrement() != 0) {
            return;
        }
        rx_errorOne = compositeErrorOne.terminate();
        if (rx_errorOne != null) {
            downstream.onError(rx_errorOne);
            return;
        }
        downstream.onComplete();
    }

    public static void drainError(EventSink downstream, Throwable throwableOne, AtomicInteger atomicInteger, ErrorCollector compositeErrorOne) {
        // Errors arriving after termination are not sent downstream but reported globally.
        if (compositeErrorOne.addError(throwableOne)) {
            if (atomicInteger.getAndIncrement() != 0) {
                return;
            }
            downstream.onError(compositeErrorOne.terminate());
            return;
        }
        ErrorReporter.report(throwableOne);
    }

    public static void drainNext(EventSink downstream, Object valueOne, AtomicInteger atomicInteger, ErrorCollector compositeErrorOne) {
        Throwable rx_errorOne;
        // Values arriving while another signal is in progress are dropped, never queued.
        if (atomicInteger.get() != 0) {
            return;
        }
        if (!atomicInteger.compareAndSet(0, 1)) {
            return;
        }
        downstream.onNext(valueOne);
        // Non-zero after the decrement means a terminal call came in during onNext; deliver it
        // here.
        if (atomicInteger.decrementAndGet() != 0) {
            rx_errorOne = compositeErrorOne.terminate();
            if (rx_errorOne != null) {
                downstream.onError(rx_errorOne);
                return;
            }
            downstream.onComplete();
        }
    }
}
