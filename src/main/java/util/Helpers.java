/*
 * mapOf returns a mutable single-entry HashMap, and toUnmodifiable returns a read-only view that
 * still shows changes to its source. concat joins in order, giving "" when there are no arguments.
 */
package util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class Helpers {
    public static <K, V> Map<K, V> mapOf(K key, V value) {
        Map<K, V> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    public static <K, V> Map<K, V> toUnmodifiable(Map<K, V> map) {
        return Collections.unmodifiableMap(map);
    }

    public static String concat(String... strings) {
        StringBuilder stringBuilder = new StringBuilder();
        for (String string : strings) {
            stringBuilder.append(string);
        }
        return stringBuilder.toString();
    }
}
