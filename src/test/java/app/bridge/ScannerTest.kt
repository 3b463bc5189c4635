package app.bridge

import Z5.MethodReply
import android.graphics.ImageFormat
import android.os.Looper.getMainLooper
import app.camera.CameraSession
import app.scan.ResultData
import barcode.CodeSource
import barcode.DetectedCode
import camera.Camera
import camera.ImageFrame
import camera.NumericState
import device.SensorInfoImpl
import events.EventSink
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import scan.ScanMode
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScannerTest {
    private val host = PluginHost(EventSink())
    private val scanner = host.scanController.apply { timeoutMillis = 0 }
    private val events = host.eventSink.events
    private val answers = mutableListOf<Any?>()
    private val reply = object : MethodReply {
        override fun success(result: Any?) { answers += result }
        override fun error(code: String, message: String?, details: Any?) { answers += "$code: $message" }
    }

    private fun scan(frame: ImageFrame) {
        scanner.analyzer.analyze(frame)
        shadowOf(getMainLooper()).idle()
    }

    private fun values() = events.map { e -> (e["data"] as List<*>).map { (it as Map<*, *>)["rawValue"] } }

    @Test
    fun framesEndInBarcodeEvents() {
        scan(QrFrames.yuv("yuv"))
        scan(QrFrames.jpeg("jpeg"))
        scan(QrFrames.yuv(null))
        scanner.camera = Camera(SensorInfoImpl(90))
        scan(QrFrames.yuv("turned"))
        assertEquals(listOf(listOf("yuv"), listOf("jpeg"), listOf("turned")), values())
        assertEquals(listOf(137 to 137, 263 to 137, 263 to 263, 137 to 263),
            ((events[0]["data"] as List<*>)[0] as Map<*, *>)["corners"].let { c ->
                (c as List<*>).map { (it as Map<*, *>)["x"] to it["y"] } })
        assertEquals(listOf(640 to 480, 640 to 480, 480 to 640), events.map { it["width"] to it["height"] })
    }

    @Test
    fun cropBoxKeepsCodesWhollyInside() {
        // Turned 90 degrees, the code spans x 217..342 and y 137..263 of the 480x640 upright frame.
        scanner.cropBox = listOf(0.4, 0.15, 0.8, 0.5)
        scan(QrFrames.yuv("inside", rotation = 90))
        scanner.cropBox = listOf(0.5, 0.15, 0.8, 0.5)
        scan(QrFrames.yuv("cut", rotation = 90))
        assertEquals(listOf(listOf("inside")), values())
    }

    @Test
    fun duplicatesAndThrottle() {
        scanner.scanMode = ScanMode.NO_DUPLICATES
        for (text in listOf("a", "a", "b", "a")) scan(QrFrames.yuv(text))
        scanner.scanMode = ScanMode.NORMAL
        scanner.timeoutMillis = 1000
        scan(QrFrames.yuv("c"))
        scan(QrFrames.yuv("skipped"))
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000))
        scan(QrFrames.yuv("d"))
        assertEquals(listOf("a", "b", "a", "c", "d").map { listOf(it) }, values())
    }

    @Test
    fun bitmapInputReadsLightOnDarkAndIncludeImageSendsJpeg() {
        scan(QrFrames.yuv("light", inverted = true))
        scanner.bitmapInput = true
        scanner.includeImage = true
        for (sensor in listOf(0, 90)) {
            scanner.camera = Camera(SensorInfoImpl(sensor))
            scan(QrFrames.yuv("light", inverted = true))
            for (i in 1..100) if (events.size <= sensor / 90) Thread.sleep(20).also { shadowOf(getMainLooper()).idle() }
        }
        assertEquals(listOf(listOf("light"), listOf("light")), values())
        val jpeg = events[0]["image"] as ByteArray
        // The size is swapped for the sensor's rotation, as without the image.
        assertEquals(listOf(0xFF.toByte(), 0xD8.toByte(), 640 to 480, 480 to 640),
            listOf(jpeg[0], jpeg[1]) + events.map { it["width"] to it["height"] })
    }

    @Test
    fun otherFormatsAreRefusedAndFailedDetectionSendsAnError() {
        // A Y plane far shorter than the frame makes detection fail.
        scan(ImageFrame(BufferImage(ImageFormat.YUV_420_888, 640, 480, arrayOf(BufferPlane(ByteArray(64), 640))), 0))
        assertEquals("scanError", events.single()["code"])
        assertThrows(IllegalArgumentException::class.java) {
            scanner.analyzer.analyze(ImageFrame(BufferImage(ImageFormat.NV21, 640, 480, arrayOf()), 0))
        }
    }

    @Test
    fun forwardsCameraStateAndAnalyzeResults() {
        ValueMapper(StateForwarder(host, 3), 0)(1)
        ValueMapper(StateForwarder(host, 4), 1)(NumericState(2.5f))
        host.analyzeReply = reply
        ValueMapper(StateForwarder(host, 1), 2)(listOf(DetectedCode(CodeSource("x"), null)))
        StateForwarder(host, 0)("answered already")
        shadowOf(getMainLooper()).idle()
        host.analyzeReply = reply
        StateForwarder(host, 0)("unreadable")
        StateForwarder(host, 2)("camera gone")
        shadowOf(getMainLooper()).idle()
        assertEquals(listOf(mapOf("name" to "torchState", "data" to 1), mapOf("name" to "zoomScaleState", "data" to 2.5),
            mapOf("code" to "scanError", "message" to "camera gone", "details" to null)), events)
        assertEquals(listOf(listOf(mapOf("rawValue" to "x", "corners" to null)), "scanError: unreadable"), answers)
    }

    @Test
    fun cameraStartAnswersItsReplyOnTheMainThread() {
        val session = CameraSession(reply)
        ResultDispatcher(session, 0)(ResultData(7, 640.0, 480.0))
        assertEquals(0, answers.size)
        shadowOf(getMainLooper()).idle()
        session.startReply = reply
        ResultDispatcher(session, 1)(Exception("no camera"))
        shadowOf(getMainLooper()).idle()
        assertEquals(listOf(mapOf("textureId" to 7L, "width" to 640.0, "height" to 480.0), "cameraError: no camera"), answers)
    }
}
