// Stand-in for CameraX's Camera2CameraInfoImpl: the camera sensor's orientation.
package device

class SensorInfoImpl(private val sensorRotation: Int) {
    /** Degrees the sensor is turned from the device's natural orientation: 0, 90, 180 or 270. */
    fun sensorRotation(): Int = sensorRotation
}
