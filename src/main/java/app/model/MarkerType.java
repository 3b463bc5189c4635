/*
 * Implemented by MarkerTypeImpl, which stores both values as given.
 */
package app.model;

/**
 * A field property: the field's tag and how its integers are encoded.
 */
public interface MarkerType {
    int tag();

    TypeTag encoding();
}
