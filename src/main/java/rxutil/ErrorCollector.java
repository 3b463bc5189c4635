package rxutil;

/**
 * Collects errors until terminated; later ones are kept as suppressed by the first.
 */
public final class ErrorCollector {
    private Throwable error;
    private boolean terminated;

    // False once terminated: the error was not collected
    public synchronized boolean addError(Throwable throwable) {
        if (this.terminated) {
            return false;
        }
        if (this.error == null) {
            this.error = throwable;
        } else {
            this.error.addSuppressed(throwable);
        }
        return true;
    }

    // Closes the collector and gives what it collected, or null
    public synchronized Throwable terminate() {
        Throwable collected = this.error;
        this.error = null;
        this.terminated = true;
        return collected;
    }
}
