/*
 * An argument check that throws the given message unchanged, without formatting.
 */
package checks

object Checks {
    /** Throws IllegalArgumentException([message]) when [condition] is false. */
    fun requireArgument(message: String, condition: Boolean) {
        if (!condition) throw IllegalArgumentException(message)
    }
}
