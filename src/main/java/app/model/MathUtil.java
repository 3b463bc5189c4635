package app.model;

public abstract class MathUtil {
    // Rounds to the nearest int, halves up; NaN has none and throws IllegalArgumentException
    public static int roundToInt(float floatValue) {
        if (Float.isNaN(floatValue)) {
            throw new IllegalArgumentException("Cannot round NaN value.");
        }
        return Math.round(floatValue);
    }
}
