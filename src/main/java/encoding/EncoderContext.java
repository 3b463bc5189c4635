/*
 * Its one add method takes a field spec and a float value.
 */
package encoding;

import java.io.IOException;

/**
 * Where a ValueEncoder adds a value's fields; the encoding framework hands it in.
 */
public interface EncoderContext {
    void add(FieldSpec field, float value) throws IOException;
}
