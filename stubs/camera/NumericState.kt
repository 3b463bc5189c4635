// Stand-in for CameraX's ZoomState: the camera's current zoom ratio.
package camera

class NumericState(private val value: Float) {
    fun value(): Float = value
}
