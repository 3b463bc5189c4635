/*
 * Supplies a single shared encoder instance whose encode always throws the exception that
 * EncoderHelpers.noFieldsException returns for the value. Class loading still builds four field
 * property maps in the static block.
 */
package app.model;

import encoding.ValueEncoder;
import util.Helpers;

public final class SecondFourTypeCodec implements ValueEncoder {
    public static final SecondFourTypeCodec INSTANCE;

    @Override
    public final void encode(Object value, Object context) {
        throw EncoderHelpers.noFieldsException(value);
    }

    static {
        INSTANCE = new SecondFourTypeCodec();
        // Field properties for tags 1 to 4; the built maps are not kept
        Helpers.toUnmodifiable(Helpers.mapOf(MarkerType.class, new MarkerTypeImpl(1, TypeTag.DEFAULT)));
        Helpers.toUnmodifiable(Helpers.mapOf(MarkerType.class, new MarkerTypeImpl(2, TypeTag.DEFAULT)));
        Helpers.toUnmodifiable(Helpers.mapOf(MarkerType.class, new MarkerTypeImpl(3, TypeTag.DEFAULT)));
        Helpers.toUnmodifiable(Helpers.mapOf(MarkerType.class, new MarkerTypeImpl(4, TypeTag.DEFAULT)));
    }
}
