package rxerrors;

/**
 * A consumer was subscribed a second time.
 */
public final class DoubleSubscriptionException extends IllegalStateException {
    public DoubleSubscriptionException(String message) {
        super(message);
    }
}
