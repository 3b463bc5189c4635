// Stand-in for CameraX's ProcessCameraProvider on a device with one camera, at the back: binding it
// gives the camera, with its analyzer, and its preview.
package camera

import device.SensorInfoImpl

class CameraProvider {
    private var lastTextureId = 0L

    /** Binds the front or the back camera; with no camera at the front, asking for it fails as in CameraX. */
    fun bind(front: Boolean, analyzer: FrameConsumer): Pair<Camera, Preview> {
        require(!front) { "No camera faces the front" }
        return Camera(SensorInfoImpl(90), analyzer) to Preview(++lastTextureId, 640.0, 480.0)
    }
}

/** A bound preview: the new Flutter texture that it draws to, and its size. */
class Preview(val textureId: Long, val width: Double, val height: Double)
