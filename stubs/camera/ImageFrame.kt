// Stand-in for CameraX's ImageProxy: a camera frame, its image and rotation, closed when analysed.
package camera

import android.media.Image

class ImageFrame(private val image: Image?, rotationDegrees: Int) {
    val source = FrameSource(image)
    val info = FrameInfo(rotationDegrees)
    val width: Int get() = image?.width ?: 0
    val height: Int get() = image?.height ?: 0

    /** Gives the image back to the camera. */
    fun close() {
        image?.close()
    }
}

/** The frame's underlying image. */
class FrameSource(private val image: Image?) {
    fun image(): Image? = image
}

/** The frame's metadata: the clockwise rotation that makes it upright. */
class FrameInfo(private val rotationDegrees: Int) {
    fun rotationDegrees(): Int = rotationDegrees
}
