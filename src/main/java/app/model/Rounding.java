/*
 * Calls Math.round directly, so NaN gives 0 instead of throwing.
 */
package app.model;

public abstract class Rounding {
    // Nearest int, halves rounded up: 2.5 gives 3, -2.5 gives -2
    public static int round(float value) {
        return Math.round(value);
    }
}
