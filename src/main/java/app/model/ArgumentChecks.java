/*
 * Throws IllegalArgumentException, with the template filled with the value, when the condition is
 * false.
 */
package app.model;

public abstract class ArgumentChecks {
    public static void checkArgument(boolean condition, String template, long value) {
        if (!condition) {
            throw new IllegalArgumentException(StringFormatUtil.lenientFormat(template, value));
        }
    }
}
