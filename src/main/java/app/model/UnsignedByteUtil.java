/*
 * Narrows a long in 0 to 255 to a byte; 200 becomes -56.
 */
package app.model;

public abstract class UnsignedByteUtil {
    public static byte toUnsignedByte(long value) {
        ArgumentChecks.checkArgument(value >> Byte.SIZE == 0L, "out of range: %s", value);
        return (byte) value;
    }
}
