package com.mapbox.common;

import java.util.Map;
import util.Helpers;

public abstract class a_2 {
    // The unmodifiable properties map a FieldSpec takes
    public static <K, V> Map<K, V> r(Map<K, V> map) {
        return Helpers.toUnmodifiable(map);
    }

    // What an encoder with no fields throws for any value
    public static RuntimeException e(Object value) {
        return new UnsupportedOperationException("No fields to encode " + value.getClass().getName());
    }
}
