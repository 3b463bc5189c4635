// Stand-in for CameraX's Camera: a bound camera and the information about its sensor.
package camera

import device.SensorInfoImpl

class Camera(private val sensorInfo: SensorInfoImpl) {
    fun sensorInfo(): SensorInfoImpl = sensorInfo
}
