/*
 * Sorts into a new list and leaves the input list unchanged.
 */
package util

object ListOps {
    /** The values sorted, so one set in any order compares equal. */
    fun normalize(values: List<String>): List<String> = values.sorted()
}
