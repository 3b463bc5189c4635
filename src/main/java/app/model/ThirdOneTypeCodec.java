/*
 * Keeps a shared encoder whose encode always throws EncoderHelpers.noFieldsException's result; the
 * static block builds a single property map.
 */
package app.model;

import encoding.ValueEncoder;
import util.Helpers;

public final class ThirdOneTypeCodec implements ValueEncoder {
    public static final ThirdOneTypeCodec INSTANCE;

    @Override
    public final void encode(Object value, Object context) {
        throw EncoderHelpers.noFieldsException(value);
    }

    static {
        INSTANCE = new ThirdOneTypeCodec();
        // Field properties for tag 1; the built map is not kept
        Helpers.toUnmodifiable(Helpers.mapOf(MarkerType.class, new MarkerTypeImpl(1, TypeTag.DEFAULT)));
    }
}
