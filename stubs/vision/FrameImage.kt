// Stand-in for ML Kit's InputImage: an image to detect codes in, a bitmap or a camera image, with
// the clockwise rotation that makes it upright.
package vision

import android.graphics.Bitmap
import android.media.Image
import android.util.Log

class FrameImage private constructor(
    val bitmap: Bitmap?,
    val mediaImage: Image?,
    val width: Int,
    val height: Int,
    val rotation: Int,
) {
    constructor(bitmap: Bitmap, rotation: Int) : this(bitmap, null, bitmap.width, bitmap.height, rotation)

    constructor(mediaImage: Image, width: Int, height: Int, rotation: Int) :
        this(null, mediaImage, width, height, rotation)

    companion object {
        /** Logs how an input image was made, as ML Kit does for its statistics. */
        fun recordInput(format: Int, kind: Int, startTime: Long, height: Int, width: Int, bytes: Int, rotation: Int) {
            Log.d("FrameImage", "input format $format kind $kind ${width}x$height $bytes bytes, rotation $rotation, since $startTime")
        }

        fun checkRotation(rotation: Int) {
            require(rotation == 0 || rotation == 90 || rotation == 180 || rotation == 270) {
                "Invalid rotation $rotation: only 0, 90, 180 and 270 are supported"
            }
        }
    }
}
