// Stand-in for CameraX's ImageAnalysis.Analyzer: what the camera hands each frame to.
package camera

interface FrameConsumer {
    fun analyze(imageProxy: ImageFrame)
}
