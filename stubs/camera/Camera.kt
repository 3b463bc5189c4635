// Stand-in for CameraX's Camera: a bound camera, the information about its sensor, its torch and
// zoom states, and the frames it captures.
package camera

import device.SensorInfoImpl

class Camera(private val sensorInfo: SensorInfoImpl, private val analyzer: FrameConsumer) {
    /** 1 while the torch is on, else 0. */
    val torchState = ObservedState(0)
    val zoomState = ObservedState(NumericState(1f))

    fun sensorInfo(): SensorInfoImpl = sensorInfo

    /** Hands a frame that the sensor captured to the analyzer bound with this camera. */
    fun capture(frame: ImageFrame) {
        analyzer.analyze(frame)
    }
}

/** Stand-in for LiveData: a value that each observer is given when it starts observing and whenever it changes. */
class ObservedState<T>(value: T) {
    private val observers = mutableListOf<(T) -> Any?>()

    var value: T = value
        set(value) {
            field = value
            observers.forEach { it(value) }
        }

    fun observe(observer: (T) -> Any?) {
        observers += observer
        observer(value)
    }
}
