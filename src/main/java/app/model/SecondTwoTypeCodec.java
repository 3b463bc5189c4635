/*
 * Offers a shared encoder whose encode always throws EncoderHelpers.noFieldsException's result for
 * the value; the static block builds two property maps when the class loads.
 */
package app.model;

import encoding.ValueEncoder;
import util.Helpers;

public final class SecondTwoTypeCodec implements ValueEncoder {
    public static final SecondTwoTypeCodec INSTANCE;

    @Override
    public final void encode(Object value, Object context) {
        throw EncoderHelpers.noFieldsException(value);
    }

    static {
        INSTANCE = new SecondTwoTypeCodec();
        // Field properties for tags 1 and 2; the built maps are not kept
        Helpers.toUnmodifiable(Helpers.mapOf(MarkerType.class, new MarkerTypeImpl(1, TypeTag.DEFAULT)));
        Helpers.toUnmodifiable(Helpers.mapOf(MarkerType.class, new MarkerTypeImpl(2, TypeTag.DEFAULT)));
    }
}
