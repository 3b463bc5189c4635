/*
 * Small factories for the encoding types: a read-only view of a property map, and the error for
 * values that have no fields.
 */
package app.model;

import java.util.Map;
import util.Helpers;

public abstract class EncoderHelpers {
    // The unmodifiable properties map a FieldSpec takes
    public static <K, V> Map<K, V> properties(Map<K, V> map) {
        return Helpers.toUnmodifiable(map);
    }

    // What an encoder with no fields throws for any value
    public static RuntimeException noFieldsException(Object value) {
        return new UnsupportedOperationException("No fields to encode " + value.getClass().getName());
    }
}
