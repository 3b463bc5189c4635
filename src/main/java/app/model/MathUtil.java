/*
 * Only NaN is rejected; infinities go to Math.round, which gives Integer.MAX_VALUE or MIN_VALUE.
 */
package app.model;

public abstract class MathUtil {
    // Rounds to the nearest int, halves up; NaN has none and throws IllegalArgumentException
    public static int roundToInt(float value) {
        if (Float.isNaN(value)) {
            throw new IllegalArgumentException("Cannot round NaN value.");
        }
        return Math.round(value);
    }
}
