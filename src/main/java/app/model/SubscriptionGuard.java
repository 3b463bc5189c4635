package app.model;

import java.util.concurrent.atomic.AtomicReference;
import rxbase.DisposableHandle;
import rxchecks.NullChecks;
import rxerrors.DoubleSubscriptionException;
import rxinternal.DisposalState;

public abstract class SubscriptionGuard {
    // Stores the handle once; a second handle is disposed and reported unless the reference was already disposed
    public static void setOnce(AtomicReference upstream, DisposableHandle next, Class consumer) {
        NullChecks.requireNonNull(next, "next is null");
        do {
            if (upstream.compareAndSet(null, next)) {
                return;
            }
        } while (upstream.get() == null);
        // The rejected handle is always disposed; the report is skipped when the slot already
        // holds DISPOSED, since that is no double subscription.
        next.dispose();
        if (upstream.get() == DisposalState.DISPOSED) {
            return;
        }
        String consumerName = consumer.getName();
        ErrorReporter.report(new DoubleSubscriptionException("It is not allowed to subscribe with a(n) " + consumerName
                + " multiple times. Please create a fresh instance of " + consumerName
                + " and subscribe that to the target source instead."));
    }
}
