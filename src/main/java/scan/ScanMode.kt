/*
 * Read from ScanController.scanMode; start sets it by exact constant name.
 */
package scan

enum class ScanMode {
    /** Every frame's codes are reported, one frame per timeoutMillis. */
    NORMAL,
    /** The same set of values twice in a row is reported once. */
    NO_DUPLICATES,
}
