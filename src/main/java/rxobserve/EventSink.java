package rxobserve;

/**
 * The downstream of a signal sequence: values, then at most one terminal signal.
 */
public interface EventSink {
    void onNext(Object value);

    void onError(Throwable error);

    void onComplete();
}
