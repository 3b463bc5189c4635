/*
 * An immutable pair of a name and a property map; the map is held as given, not copied here.
 */
package encoding;

import java.util.Map;

/**
 * A field's name and its properties, keyed by property type (MarkerType holds the tag).
 */
public final class FieldSpec {
    public final String name;
    public final Map<Class<?>, Object> properties;

    public FieldSpec(String name, Map<Class<?>, Object> properties) {
        this.name = name;
        this.properties = properties;
    }
}
