/*
 * Drives the scan controller end to end through a PluginHost on an in-memory messenger. Frames go
 * in through the bound camera or straight to the analyzer. Results come out as events on the
 * host's event sink or as answers to method calls. The helpers idle the main looper before
 * anything is checked. timeoutMillis is zeroed, so no frame is skipped for arriving too soon
 * unless a test starts with a timeout.
 */
package app.bridge

import channels.BinaryMessenger
import channels.MethodReply
import android.graphics.ImageFormat
import android.os.Looper.getMainLooper
import camera.ImageFrame
import camera.NumericState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScannerTest {
    private val messenger = BinaryMessenger()
    private val host = PluginHost(messenger)
    private val scanner = host.scanController.apply { timeoutMillis = 0 }
    private val events = host.eventSink.events
    private val answers = mutableListOf<Any?>()
    /**
     * Success results are kept as they are, and errors as code, colon and message, the form the
     * expected lists use.
     */
    private val reply = object : MethodReply {
        override fun success(result: Any?) { answers += result }
        override fun error(code: String, message: String?, details: Any?) { answers += "$code: $message" }
    }

    /** The Dart side's call on the plugin's channel. */
    private fun dart(method: String, arguments: Any?) = messenger.channels[host.channelName]!!.handler!!(method, arguments, reply)

    /** Through the bound camera once the Dart side has started one. */
    private fun scan(frame: ImageFrame) {
        // Before any start the camera is null, so frames go straight to the analyzer.
        scanner.camera?.capture(frame) ?: scanner.analyzer.analyze(frame)
        shadowOf(getMainLooper()).idle()
    }

    private fun barcodes() = events.filter { it["name"] == "barcode" }

    /**
     * Gives one list of raw values per barcode event, in event order.
     */
    private fun values() = barcodes().map { e -> (e["data"] as List<*>).map { (it as Map<*, *>)["rawValue"] } }

    @Test
    fun framesEndInBarcodeEvents() {
        scan(QrFrames.yuv("yuv"))
        scan(QrFrames.jpeg("jpeg"))
        // A frame with no code produces no event, which is why four frames give three expected
        // entries.
        scan(QrFrames.yuv(null))
        // The device's back camera, its sensor at 90 degrees.
        dart("start", emptyMap<String, Any>())
        scan(QrFrames.yuv("turned"))
        assertEquals(listOf(listOf("yuv"), listOf("jpeg"), listOf("turned")), values())
        // These are the corners of the first code in the 640x480 frame: a square from 137 to 263
        // on both axes, listed clockwise from the top left.
        assertEquals(listOf(137 to 137, 263 to 137, 263 to 263, 137 to 263),
            ((events[0]["data"] as List<*>)[0] as Map<*, *>)["corners"].let { c ->
                (c as List<*>).map { (it as Map<*, *>)["x"] to it["y"] } })
        // The frame turned by the camera's sensor reports its size swapped, as 480 by 640.
        assertEquals(listOf(640 to 480, 640 to 480, 480 to 640), barcodes().map { it["width"] to it["height"] })
    }

    @Test
    fun cropBoxKeepsCodesWhollyInside() {
        // Turned 90 degrees, the code spans x 217..342 and y 137..263 of the 480x640 upright frame.
        dart("start", mapOf("scanWindow" to listOf(0.4, 0.15, 0.8, 0.5)))
        // The window's 0.4 and 0.8 of the 480 width give 192 to 384, which holds 217 to 342. Its
        // 0.15 and 0.5 of the 640 height give 96 to 320, which holds 137 to 263.
        scan(QrFrames.yuv("inside", rotation = 90))
        // Starting at 0.5 puts the left edge at 240, past 217, so this code is cut and dropped.
        dart("start", mapOf("scanWindow" to listOf(0.5, 0.15, 0.8, 0.5)))
        scan(QrFrames.yuv("cut", rotation = 90))
        assertEquals(listOf(listOf("inside")), values())
    }

    @Test
    fun duplicatesAndThrottle() {
        dart("start", mapOf("scanMode" to "NO_DUPLICATES"))
        // Only a repeat of the value just seen is dropped, so a, a, b, a gives a, b, a.
        for (text in listOf("a", "a", "b", "a")) scan(QrFrames.yuv(text))
        dart("start", mapOf("scanMode" to "NORMAL", "timeout" to 1000))
        scan(QrFrames.yuv("c"))
        // This frame arrives within 1000 ms of c, so it is skipped. Once the looper clock has
        // moved 1000 ms, d gets through.
        scan(QrFrames.yuv("skipped"))
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000))
        scan(QrFrames.yuv("d"))
        assertEquals(listOf("a", "b", "a", "c", "d").map { listOf(it) }, values())
    }

    @Test
    fun bitmapInputReadsLightOnDarkAndIncludeImageSendsJpeg() {
        // Without invertImage a light-on-dark code is not found, so only the two later scans add
        // events.
        scan(QrFrames.yuv("light", inverted = true))
        dart("start", mapOf("invertImage" to true, "returnImage" to true))
        // With the camera's sensor at 90 degrees, then with no camera.
        for (n in 0..1) {
            scan(QrFrames.yuv("light", inverted = true))
            // Waits up to 100 rounds of 20 ms, idling the looper each time, for this pass's event
            // before the camera is dropped for the next pass.
            for (i in 1..100) if (barcodes().size <= n) Thread.sleep(20).also { shadowOf(getMainLooper()).idle() }
            scanner.camera = null
        }
        assertEquals(listOf(listOf("light"), listOf("light")), values())
        // The image starts with the bytes FF D8, the JPEG start-of-image marker.
        val jpeg = barcodes()[0]["image"] as ByteArray
        // The size is swapped for the sensor's rotation, as without the image.
        assertEquals(listOf(0xFF.toByte(), 0xD8.toByte(), 480 to 640, 640 to 480),
            listOf(jpeg[0], jpeg[1]) + barcodes().map { it["width"] to it["height"] })
    }

    @Test
    fun otherFormatsAreRefusedAndFailedDetectionSendsAnError() {
        // A Y plane far shorter than the frame makes detection fail.
        val short = BufferImage(ImageFormat.YUV_420_888, 640, 480, arrayOf(BufferPlane(ByteArray(64), 640)))
        scan(ImageFrame(short, 0))
        // The failure arrives as one scanError event, and the image is still closed.
        assertEquals("scanError" to true, events.single()["code"] to short.closed)
        assertThrows(IllegalArgumentException::class.java) {
            // NV21 is refused by analyze itself, with an exception rather than an event.
            scanner.analyzer.analyze(ImageFrame(BufferImage(ImageFormat.NV21, 640, 480, arrayOf()), 0))
        }
    }

    @Test
    fun forwardsCameraStateAndAnalyzeResults() {
        dart("start", emptyMap<String, Any>())
        // Start sends the first pair of state events, torch 0 and zoom 1.0. Setting the camera's
        // state values afterwards sends the second pair.
        scanner.camera!!.torchState.value = 1
        scanner.camera!!.zoomState.value = NumericState(2.5f)
        val image = File.createTempFile("code", ".png").apply { deleteOnExit() }
        QrFrames.png("x", image)
        val text = File.createTempFile("notes", ".txt").apply { deleteOnExit(); writeText("not an image") }
        for (file in listOf(image, text)) {
            // The path string is the only argument. The text file is answered with a scanError
            // that names it.
            dart("analyzeImage", file.path)
            shadowOf(getMainLooper()).idle()
        }
        assertEquals(listOf("torchState" to 0, "zoomScaleState" to 1.0, "torchState" to 1, "zoomScaleState" to 2.5),
            events.map { it["name"] to it["data"] })
        // drop(1) skips the answer to start.
        assertEquals(listOf(listOf("x"), "scanError: Not an image: ${text.path}"),
            answers.drop(1).map { a -> if (a is List<*>) a.map { (it as Map<*, *>)["rawValue"] } else a })
    }

    @Test
    fun cameraStartAnswersItsReplyOnTheMainThread() {
        dart("start", mapOf("facing" to "back"))
        // Start has not answered before the main looper runs, so nothing has arrived yet.
        assertEquals(0, answers.size)
        shadowOf(getMainLooper()).idle()
        dart("start", mapOf("facing" to "front"))
        shadowOf(getMainLooper()).idle()
        dart("unknown", null)
        // The front request fails with cameraError, and an unknown method is answered as
        // unimplemented.
        assertEquals(listOf(mapOf("textureId" to 1L, "width" to 640.0, "height" to 480.0),
            "cameraError: No camera faces the front", "unimplemented: unknown"), answers)
    }
}
