package app.bridge

import android.os.Looper
import events.EventSink
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Does the camera's part: hands the scanner a frame showing a QR code of -Dtext=... and prints the
 * events that reach the Flutter side. Run: mvn -q test -Dtest=ScannerExample -Dtext=...
 */
@RunWith(RobolectricTestRunner::class)
class ScannerExample {
    @Test
    fun scan() {
        val host = PluginHost(EventSink())
        host.scanController.analyzer.analyze(QrFrames.yuv(System.getProperty("text") ?: "hello scanner"))
        shadowOf(Looper.getMainLooper()).idle()
        host.eventSink.events.forEach { println(it) }
    }
}
