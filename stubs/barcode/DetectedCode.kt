// Stand-in for ML Kit's Barcode: a code found in an image, its value read through its source.
package barcode

import android.graphics.Point

/** [corners] run clockwise from the top-left, in the upright image; null when unknown. */
class DetectedCode(val source: CodeSource, val corners: List<Point>?)

/** The decoded content behind a [DetectedCode]. */
class CodeSource(private val rawValue: String?) {
    fun rawValue(): String? = rawValue
}
