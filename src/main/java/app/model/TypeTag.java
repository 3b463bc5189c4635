/*
 * Read through MarkerType.encoding, one value per field.
 */
package app.model;

/**
 * How a field's integers are encoded: plain varint, zigzag for signed values, or fixed width.
 */
public enum TypeTag {
    DEFAULT,
    SIGNED,
    FIXED
}
