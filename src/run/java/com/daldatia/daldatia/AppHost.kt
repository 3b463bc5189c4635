/*
 * Launches MainActivity under Robolectric and plays the Dart side by calling the activity's
 * channel handler directly, with a reply that prints. The intent is built from system properties
 * and aimed at the activity the manifest resolves for VIEW or SEND, or else at the launcher one.
 * It is then given at launch or afterwards through newIntent. Recording steps run between launch
 * and delivery, and the sent messages, two queries and the log are printed last.
 */
package com.daldatia.daldatia

import channels.MethodReply
import android.app.Notification
import android.content.Intent
import android.net.Uri
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPowerManager

/**
 * Starts the app in the Robolectric host: MainActivity through the manifest's launcher intent, then
 * -Drec=true/false (comma-separated steps) as the Dart side's setRecording calls, then the intent that
 * -Daction, -Dtype, -Duri and -Dgoto describe, delivered to the running activity (at launch with
 * -Dcold=true). Prints what the Dart side receives and reads, and the diagnostics log.
 */
@RunWith(RobolectricTestRunner::class)
class AppHost {
    private val app = RuntimeEnvironment.getApplication()

    private fun dart(activity: MainActivity, method: String, arguments: Any? = null) =
        activity.messenger.channels[activity.channelName]!!.handler!!(method, arguments, object : MethodReply {
            override fun success(result: Any?) = println("Dart calls $method(${arguments ?: ""}) -> $result")
            override fun error(code: String, message: String?, details: Any?) = println("Dart calls $method -> error $code")
        })

    @Test
    fun run() {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val p = { name: String -> System.getProperty(name) }
        val intent = Intent(p("action"))
        val uri = p("uri")?.let(Uri::parse)
        // SEND carries the Uri as the EXTRA_STREAM extra; any other action carries it as the
        // intent's data.
        if (intent.action == Intent.ACTION_SEND) intent.setType(p("type")).putExtra(Intent.EXTRA_STREAM, uri)
        else intent.setDataAndType(uri, p("type"))
        p("goto")?.let { intent.putExtra("goto", it) }
        // Another app's VIEW or SEND reaches the activity only through the manifest's filters.
        val shared = intent.action == Intent.ACTION_VIEW || intent.action == Intent.ACTION_SEND
        // resolveActivity returns null when no filter matches, and the intent then gets no
        // component.
        val target = if (shared) app.packageManager.resolveActivity(intent, 0)?.activityInfo?.name else launch.component!!.className
        if (target == null) println("No activity of the app takes $intent") else intent.setClassName(app, target)
        // Only a resolved intent with at least one property given is delivered at all.
        val given = target != null && listOf("action", "type", "uri", "goto").any { p(it) != null }
        val cold = given && p("cold").toBoolean()
        println("Launch: ${if (cold) intent else launch}")
        // asSubclass fails unless the launcher activity is MainActivity or a subclass of it.
        val activityClass = Class.forName(launch.component!!.className).asSubclass(MainActivity::class.java)
        // setup takes the activity through create, start and resume, under either the cold intent
        // or the plain launcher one.
        val controller = Robolectric.buildActivity(activityClass, if (cold) intent else launch).setup()
        val activity = controller.get()
        var service: RecordingService? = null
        p("rec")?.split(",")?.forEach { on ->
            dart(activity, "setRecording", on.toBoolean())
            shadowOf(app).nextStartedService?.let {
                // A requested start builds the service, runs onCreate and onStartCommand with
                // flags 0 and start id 1, and then reads its foreground notification.
                service = Robolectric.buildService(RecordingService::class.java, it).create().startCommand(0, 1).get()
                val n = shadowOf(service).lastForegroundNotification
                // single() throws unless the notification has exactly one action.
                println("Foreground: ${n.extras.getString(Notification.EXTRA_TITLE)} / " +
                    "${n.extras.getString(Notification.EXTRA_TEXT)} [${n.actions.single().title}] on channel ${n.channelId}")
            }
            // [service] stays null when no start has happened, and then a stop destroys nothing.
            shadowOf(app).nextStoppedService?.let { service?.onDestroy() }
            ShadowPowerManager.getLatestWakeLock()?.let { println("Wake lock held: ${it.isHeld}") }
        }
        if (given && !cold) println("Deliver: $intent").also { controller.newIntent(intent) }
        activity.messenger.sent.forEach { (channel, method, args) -> println("Dart receives on $channel: $method(${args ?: ""})") }
        dart(activity, "getSharedPdfUri")
        dart(activity, "getPendingRoute")
        File(app.filesDir, "diagnostics.log").takeIf { it.exists() }?.forEachLine { println("Log: $it") }
    }
}
