package app.model;

import java.util.concurrent.atomic.AtomicReference;
import rxbase.DisposableHandle;
import rxchecks.NullChecks;
import rxerrors.DoubleSubscriptionException;
import rxinternal.DisposalState;

public abstract class SubscriptionGuard {
    // Stores the handle once; a second handle is disposed and reported unless the reference was already disposed
    public static void setOnce(AtomicReference atomicReference, DisposableHandle valueOne, Class lazyClassOne) {
        String lazyClassName;
        NullChecks.requireNonNull(valueOne, "next is null");
        do {
            if (atomicReference.compareAndSet(null, valueOne)) {
                return;
            }
        } while (atomicReference.get() == null);
        // The rejected handle is always disposed; the report is skipped when the slot already
        // holds DISPOSED, since that is no double subscription.
        valueOne.dispose();
        if (atomicReference.get() == DisposalState.DISPOSED) {
            return;
        }
        lazyClassName = lazyClassOne.getName();
        ErrorReporter.report(new DoubleSubscriptionException("It is not allowed to subscribe with a(n) " + lazyClassName
                + " multiple times. Please create a fresh instance of " + lazyClassName
                + " and subscribe that to the target source instead."));
    }
}
