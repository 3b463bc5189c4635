package app.model;

import encoding.EncoderContext;
import encoding.FieldSpec;
import encoding.ValueEncoder;
import java.io.IOException;
import util.Helpers;

/**
 * Writes a DetectionBox as five fields tagged 1 to 5, in the order xMin, yMin, xMax, yMax,
 * confidenceScore.
 */
public final class DetectionBoxEncoder implements ValueEncoder {
    public static final DetectionBoxEncoder INSTANCE;
    public static final FieldSpec xMinEncoder;
    public static final FieldSpec yMinEncoder;
    public static final FieldSpec xMaxEncoder;
    public static final FieldSpec yMaxEncoder;
    public static final FieldSpec confidenceEncoder;

    @Override
    public final void encode(Object value, Object output) throws IOException {
        // Both casts fail with ClassCastException for any other value or output type.
        DetectionBox box = (DetectionBox) value;
        EncoderContext context = (EncoderContext) output;
        context.add(DetectionBoxEncoder.xMinEncoder, box.xMin);
        context.add(DetectionBoxEncoder.yMinEncoder, box.yMin);
        context.add(DetectionBoxEncoder.xMaxEncoder, box.xMax);
        context.add(DetectionBoxEncoder.yMaxEncoder, box.yMax);
        context.add(DetectionBoxEncoder.confidenceEncoder, box.confidenceScore);
    }

    static {
        // Each FieldSpec pairs a field name with its tag; the tags define the encoded layout, so
        // keep each one fixed to its field.
        INSTANCE = new DetectionBoxEncoder();
        xMinEncoder = new FieldSpec("xMin", EncoderHelpers.properties(Helpers.mapOf(MarkerType.class, new MarkerTypeImpl(1, TypeTag.DEFAULT))));
        yMinEncoder = new FieldSpec("yMin", EncoderHelpers.properties(Helpers.mapOf(MarkerType.class, new MarkerTypeImpl(2, TypeTag.DEFAULT))));
        xMaxEncoder = new FieldSpec("xMax", EncoderHelpers.properties(Helpers.mapOf(MarkerType.class, new MarkerTypeImpl(3, TypeTag.DEFAULT))));
        yMaxEncoder = new FieldSpec("yMax", EncoderHelpers.properties(Helpers.mapOf(MarkerType.class, new MarkerTypeImpl(4, TypeTag.DEFAULT))));
        confidenceEncoder = new FieldSpec("confidenceScore", EncoderHelpers.properties(Helpers.mapOf(MarkerType.class, new MarkerTypeImpl(5, TypeTag.DEFAULT))));
    }
}
