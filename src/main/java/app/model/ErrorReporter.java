/*
 * Hands the throwable to the current thread's handler; when no handler is set, that is the
 * thread's group.
 */
package app.model;

public abstract class ErrorReporter {
    // Errors that have nowhere else to go reach the current thread's uncaught-exception handler
    public static void report(Throwable throwable) {
        Thread thread = Thread.currentThread();
        thread.getUncaughtExceptionHandler().uncaughtException(thread, throwable);
    }
}
