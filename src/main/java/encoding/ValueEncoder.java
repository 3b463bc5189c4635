/*
 * Takes both the value and the context as plain Object.
 */
package encoding;

import java.io.IOException;

/**
 * Encodes one value by adding its fields to the context the encoding framework hands in.
 */
public interface ValueEncoder {
    void encode(Object value, Object context) throws IOException;
}
