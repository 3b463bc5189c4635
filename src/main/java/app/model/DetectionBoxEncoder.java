/*
 * Writes a DetectionBox as five named fields through an EncoderContext. The static block builds
 * one FieldSpec per field, pairing the field name with a MarkerTypeImpl numbered 1 to 5. encode
 * passes each box value to context.add together with its spec.
 */
package app.model;

import encoding.EncoderContext;
import encoding.FieldSpec;
import encoding.ValueEncoder;
import java.io.IOException;
import util.Helpers;

public final class DetectionBoxEncoder implements ValueEncoder {
    public static final DetectionBoxEncoder INSTANCE;
    public static final FieldSpec X_MIN;
    public static final FieldSpec Y_MIN;
    public static final FieldSpec X_MAX;
    public static final FieldSpec Y_MAX;
    public static final FieldSpec CONFIDENCE_SCORE;

    @Override
    public final void encode(Object value, Object output) throws IOException {
        // Both casts require exactly these types; any other value or output throws
        // ClassCastException before anything is added.
        DetectionBox box = (DetectionBox) value;
        EncoderContext context = (EncoderContext) output;
        context.add(X_MIN, box.xMin);
        context.add(Y_MIN, box.yMin);
        context.add(X_MAX, box.xMax);
        context.add(Y_MAX, box.yMax);
        context.add(CONFIDENCE_SCORE, box.confidenceScore);
    }

    static {
        // The specs are built in the order the fields are written, so xMin carries number 1 and
        // confidenceScore carries number 5.
        INSTANCE = new DetectionBoxEncoder();
        X_MIN = new FieldSpec("xMin", EncoderHelpers.properties(Helpers.mapOf(MarkerType.class, new MarkerTypeImpl(1, TypeTag.DEFAULT))));
        Y_MIN = new FieldSpec("yMin", EncoderHelpers.properties(Helpers.mapOf(MarkerType.class, new MarkerTypeImpl(2, TypeTag.DEFAULT))));
        X_MAX = new FieldSpec("xMax", EncoderHelpers.properties(Helpers.mapOf(MarkerType.class, new MarkerTypeImpl(3, TypeTag.DEFAULT))));
        Y_MAX = new FieldSpec("yMax", EncoderHelpers.properties(Helpers.mapOf(MarkerType.class, new MarkerTypeImpl(4, TypeTag.DEFAULT))));
        CONFIDENCE_SCORE = new FieldSpec("confidenceScore", EncoderHelpers.properties(Helpers.mapOf(MarkerType.class, new MarkerTypeImpl(5, TypeTag.DEFAULT))));
    }
}
