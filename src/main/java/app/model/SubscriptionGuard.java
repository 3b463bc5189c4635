/*
 * Keeps a single upstream Disposable per AtomicReference, disposing any later one and reporting a
 * ProtocolViolationException that names the consumer class.
 */
package app.model;

import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.ProtocolViolationException;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.functions.ObjectHelper;
import java.util.concurrent.atomic.AtomicReference;

public abstract class SubscriptionGuard {
    // Stores the handle once; a second handle is disposed and reported unless the reference was already disposed
    public static void setOnce(AtomicReference upstream, Disposable next, Class consumer) {
        ObjectHelper.requireNonNull(next, "next is null");
        do {
            if (upstream.compareAndSet(null, next)) {
                return;
            }
        } while (upstream.get() == null);
        next.dispose();
        // A DISPOSED reference means the consumer was already cancelled, so the extra handle is
        // disposed without a report.
        if (upstream.get() == DisposableHelper.DISPOSED) {
            return;
        }
        String consumerName = consumer.getName();
        ErrorReporter.report(new ProtocolViolationException("It is not allowed to subscribe with a(n) " + consumerName
                + " multiple times. Please create a fresh instance of " + consumerName
                + " and subscribe that to the target source instead."));
    }
}
