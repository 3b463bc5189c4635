/*
 * Exposes one shared ValueEncoder whose encode always throws the exception produced by
 * EncoderHelpers.noFieldsException. When the class loads, the static block creates six field
 * property maps, numbered 1 to 6.
 */
package app.model;

import encoding.ValueEncoder;
import util.Helpers;

public final class SixTypeCodec implements ValueEncoder {
    public static final SixTypeCodec INSTANCE;

    @Override
    public final void encode(Object value, Object context) {
        // Callers reaching this encoder get an exception for every value, so no field is ever
        // written through it.
        throw EncoderHelpers.noFieldsException(value);
    }

    static {
        INSTANCE = new SixTypeCodec();
        // Field properties for tags 1 to 6; the built maps are not kept
        Helpers.toUnmodifiable(Helpers.mapOf(MarkerType.class, new MarkerTypeImpl(1, TypeTag.DEFAULT)));
        Helpers.toUnmodifiable(Helpers.mapOf(MarkerType.class, new MarkerTypeImpl(2, TypeTag.DEFAULT)));
        Helpers.toUnmodifiable(Helpers.mapOf(MarkerType.class, new MarkerTypeImpl(3, TypeTag.DEFAULT)));
        Helpers.toUnmodifiable(Helpers.mapOf(MarkerType.class, new MarkerTypeImpl(4, TypeTag.DEFAULT)));
        Helpers.toUnmodifiable(Helpers.mapOf(MarkerType.class, new MarkerTypeImpl(5, TypeTag.DEFAULT)));
        Helpers.toUnmodifiable(Helpers.mapOf(MarkerType.class, new MarkerTypeImpl(6, TypeTag.DEFAULT)));
    }
}
