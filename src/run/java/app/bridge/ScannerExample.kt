/*
 * Drives PluginHost under Robolectric. Calls are made straight on the channel handler with a reply
 * that prints, and [idle] runs the main looper's queued work before printing the events added
 * since the last print. The start call comes first, the camera frame only when start produced a
 * camera, and the file analysis last.
 */
package app.bridge

import channels.BinaryMessenger
import channels.MethodReply
import android.os.Looper
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * Plays the Flutter engine and the Dart side: makes the scanner plugin on a messenger and starts
 * the camera with the options given (-DscanMode=NORMAL|NO_DUPLICATES, -Dtimeout=ms,
 * -DreturnImage=true, -DinvertImage=true, -DscanWindow=left,top,right,bottom, -Dfacing=back|front),
 * hands the camera a frame showing a QR code of -Dtext as the device would (light on dark with
 * invertImage), then analyzes a PNG file of a code of -Dsecond. Prints the replies and the events.
 * Run: mvn -q test -Dtest=ScannerExample -Dtext=...
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScannerExample {
    @Test
    fun scan() {
        // Unset properties read as null.
        val p = { name: String -> System.getProperty(name) }
        val messenger = BinaryMessenger()
        val host = PluginHost(messenger)
        val events = host.eventSink.events
        var printed = 0
        fun idle() {
            shadowOf(Looper.getMainLooper()).idle()
            // [printed] counts the events already shown, so each event prints once, and JPEG bytes
            // print as their size.
            events.drop(printed).forEach { event ->
                println("Event: " + event.mapValues { (_, v) -> if (v is ByteArray) "${v.size} bytes of JPEG" else v })
            }
            printed = events.size
        }
        fun dart(method: String, arguments: Any?) = messenger.channels[host.channelName]!!.handler!!(method, arguments, object : MethodReply {
            override fun success(result: Any?) = println("Dart calls $method -> $result")
            override fun error(code: String, message: String?, details: Any?) = println("Dart calls $method -> error $code: $message")
        })

        // Unset options go in as null or false, since toBoolean on a null string gives false.
        dart("start", mapOf("scanMode" to p("scanMode"), "timeout" to p("timeout")?.toLong(),
            "returnImage" to p("returnImage").toBoolean(), "invertImage" to p("invertImage").toBoolean(),
            "scanWindow" to p("scanWindow")?.split(",")?.map(String::toDouble), "facing" to p("facing")))
        idle()
        val camera = host.scanController.camera
        // The camera stays null when start failed, and then no frame is sent.
        if (camera != null) {
            val text = p("text") ?: "hello scanner"
            println("The camera captures a frame of \"$text\", turned 90 degrees")
            camera.capture(QrFrames.yuv(text, rotation = 90, inverted = p("invertImage").toBoolean()))
            // With returnImage the result comes from a background coroutine.
            val before = printed
            idle()
            // Polls for up to 100 x 20 ms = 2 s, but only while no new event has come and images
            // are requested.
            for (i in 1..100) if (printed == before && host.scanController.includeImage) Thread.sleep(20).also { idle() }
        }
        // The file is removed when the JVM exits.
        val png = File.createTempFile("code", ".png").apply { deleteOnExit() }
        QrFrames.png(p("second") ?: "second code", png)
        dart("analyzeImage", png.path)
        idle()
    }
}
