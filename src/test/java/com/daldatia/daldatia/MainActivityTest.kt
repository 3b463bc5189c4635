/*
 * Drives MainActivity and RecordingService under Robolectric. Intents go in through launch or
 * newIntent. The Dart side is played by calling the handlers registered on the activity's
 * messenger, and what the app pushes back is read from the messenger's sent list. Recording is
 * switched on by a method call that starts the service, which the test then creates and starts
 * itself. Effects on the notification, the wake lock and the diagnostics log are checked at the
 * end of each flow.
 */
package com.daldatia.daldatia

import channels.MethodReply
import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentCallbacks2
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.PowerManager
import java.io.File
import java.time.Duration
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPowerManager
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val pdf = Uri.parse("content://docs/a.pdf")
    private val viewPdf = Intent(Intent.ACTION_VIEW).setDataAndType(pdf, "application/pdf")

    /**
     * setup runs the activity through create, start, resume and visible.
     */
    private fun launch(intent: Intent = Intent()) = Robolectric.buildActivity(MainActivity::class.java, intent).setup()

    /** Calls [method] on the shared-PDF channel as the Dart side does and gives the answer. */
    private fun dart(activity: MainActivity, method: String, arguments: Any? = null): Any? {
        var answer: Any? = null
        // The answer is captured only if the handler replies before it returns; otherwise it stays
        // null. An error reply fails the test with its code.
        activity.messenger.channels["daldatia/shared_pdf"]!!.handler!!(method, arguments, object : MethodReply {
            override fun success(result: Any?) { answer = result }
            override fun error(code: String, message: String?, details: Any?) = fail(code)
        })
        return answer
    }

    /** Has the Dart side switch recording on, and runs the service that this starts. */
    private fun record(activity: MainActivity): RecordingService {
        dart(activity, "setRecording", true)
        val started = shadowOf(app).nextStartedService
        // Robolectric only records started services, so the test builds the service from that
        // intent and runs onCreate and onStartCommand itself.
        return Robolectric.buildService(RecordingService::class.java, started).create().startCommand(0, 1).get()
    }

    /**
     * Keeps the second space-separated word of each line, the part the tests compare.
     */
    private fun logged() = File(app.filesDir, "diagnostics.log").readLines().map { it.split(" ")[1] }

    @Test
    fun pdfOpenedOrShared() {
        val other = Uri.parse("content://mail/b.pdf")
        val send = Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, other)
        for (i in listOf(viewPdf, send)) {
            // Both the view intent and the send intent resolve to MainActivity.
            assertEquals(MainActivity::class.java.name, app.packageManager.resolveActivity(i, 0)!!.activityInfo.name)
        }
        val c = launch(viewPdf)
        // The URI from the launching intent is given on request, and no notification is sent for
        // it.
        assertEquals(pdf.toString(), dart(c.get(), "getSharedPdfUri"))
        c.newIntent(send)
        // A later shared PDF replaces the URI and sends a single sharedPdfAvailable with no
        // arguments.
        assertEquals(other.toString(), dart(c.get(), "getSharedPdfUri"))
        assertEquals(listOf(Triple("daldatia/shared_pdf", "sharedPdfAvailable", null)), c.get().messenger.sent)
    }

    @Test
    fun routeFromGoto() {
        val c = launch(Intent().putExtra("goto", "/flights"))
        assertEquals("/flights", dart(c.get(), "getPendingRoute"))
        // At launch the route waits to be fetched. On a new intent it is sent at once as
        // routeRequested, and nothing stays pending.
        c.newIntent(Intent().putExtra("goto", "/map"))
        assertEquals(listOf(Triple("daldatia/route", "routeRequested", "/map")), c.get().messenger.sent)
        assertNull(dart(c.get(), "getPendingRoute"))
    }

    @Test
    fun otherTypeAndEmptyGotoIgnored() {
        val c = launch(Intent().putExtra("goto", ""))
        // An empty goto counts as no route.
        assertNull(dart(c.get(), "getPendingRoute"))
        c.newIntent(viewPdf)
        // A non-PDF view intent leaves the earlier PDF URI in place, and its empty goto sends no
        // route.
        c.newIntent(Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("content://x.png"), "image/png").putExtra("goto", ""))
        assertEquals(pdf.toString(), dart(c.get(), "getSharedPdfUri"))
        assertTrue(c.get().messenger.sent.none { it.second == "routeRequested" })
    }

    @Test
    fun backgroundRecording() {
        val c = launch()
        val service = record(c.get())
        val n = shadowOf(service).lastForegroundNotification
        assertEquals("DaldaTia optager", n.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Holder optagelsen i live i baggrunden", n.extras.getString(Notification.EXTRA_TEXT))
        assertEquals("Stop optagelse", n.actions.single().title)
        // The notification must be marked as an ongoing event.
        assertTrue(n.flags and Notification.FLAG_ONGOING_EVENT != 0)
        assertEquals(MainActivity::class.java.name, shadowOf(n.contentIntent).savedIntent.component!!.className)
        assertNotNull(app.getSystemService(NotificationManager::class.java)!!.getNotificationChannel(n.channelId))
        val lock = ShadowPowerManager.getLatestWakeLock()
        // The flags are read through reflection because the wake lock does not expose them
        // publicly.
        assertEquals(PowerManager.PARTIAL_WAKE_LOCK, ReflectionHelpers.getField<Int>(lock, "mFlags"))
        // The lock is still held just under 12 hours after the start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(12).minusMillis(1))
        assertTrue(lock.isHeld)
        // Task removal and memory trimming are both logged, as the final list shows.
        service.onTaskRemoved(null)
        service.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_BACKGROUND)
        // Switching off makes a stop request for the service. The test calls onDestroy itself to
        // finish the lifecycle, after which the lock is released.
        dart(c.get(), "setRecording", false)
        assertEquals(RecordingService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        service.onDestroy()
        assertFalse(lock.isHeld)
        // service.request appears twice, once for switching on and once for switching off.
        assertEquals(listOf("service.request", "service.start", "service.taskRemoved", "service.trimMemory",
            "service.request", "service.destroy"), logged())
    }

    @Test
    fun stopFromNotification() {
        val c = launch()
        // Sending the action's PendingIntent starts an activity, which is read back below as the
        // stop intent.
        shadowOf(record(c.get())).lastForegroundNotification.actions.single().actionIntent.send()
        val stop = shadowOf(app).nextStartedActivity
        // Delivered to the running activity, the intent sends stopRequested on the stop channel
        // and logs notif.stopRequested.
        c.newIntent(stop)
        assertEquals(Triple("daldatia/stop", "stopRequested", null), c.get().messenger.sent.last())
        assertEquals("notif.stopRequested", logged().last())
        // Once the activity is gone, the stop action creates a new one.
        assertEquals(listOf(Triple("daldatia/stop", "stopRequested", null)), launch(stop).get().messenger.sent)
    }
}
