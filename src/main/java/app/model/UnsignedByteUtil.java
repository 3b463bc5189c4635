package app.model;

public abstract class UnsignedByteUtil {
    /**
     * Accepts only 0 to 255: 255 returns byte -1, while 256 and -1 fail the check.
     */
    public static byte toUnsignedByte(long longValue) {
        ArgumentChecks.checkArgument(longValue >> 8 == 0L, "out of range: %s", longValue);
        return (byte) longValue;
    }
}
