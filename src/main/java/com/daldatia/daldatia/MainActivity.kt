/*
 * Connects the activity to the Dart side over three named channels and turns incoming intents into
 * state for it. Each intent is checked for a shared or viewed PDF, a non-empty "goto" route and
 * the stop-recording action. The PDF URI and the route are kept in fields that Dart can read
 * through the shared-PDF channel. A new intent also pushes notices at once. Pushes use null-safe
 * calls, so anything sent before configureFlutterEngine has created the senders is dropped. Dart
 * switches recording through setRecording, which starts or stops RecordingService.
 */
package com.daldatia.daldatia

import channels.BinaryMessenger
import channels.ChannelSender
import embedding.BaseActivity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle

class MainActivity : BaseActivity() {
    val channelName = "daldatia/shared_pdf"
    var sharedPdfChannel: ChannelSender? = null
    var stopChannel: ChannelSender? = null
    var routeChannel: ChannelSender? = null
    /**
     * Holds the last PDF URI and is never cleared, so getSharedPdfUri keeps returning it after
     * later non-PDF intents.
     */
    var sharedPdfUri: Uri? = null
    /**
     * Cleared only in onNewIntent after it is pushed; getPendingRoute reads it without clearing
     * it.
     */
    var pendingRoute: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleSharedPdf(intent)
        handleStopIntent(intent)

        // Opstart kan ogsaa gaa direkte til en side via Intent extra.
        intent?.getStringExtra("goto")?.takeIf { it.isNotEmpty() }?.let {
            pendingRoute = it
        }
    }

    /**
     * The Dart side reads the held PDF URI and launch route, and switches recording, through the
     * shared-PDF channel.
     */
    override fun configureFlutterEngine(messenger: BinaryMessenger) {
        sharedPdfChannel = ChannelSender(messenger, channelName)
        stopChannel = ChannelSender(messenger, "daldatia/stop")
        routeChannel = ChannelSender(messenger, "daldatia/route")
        // For setRecording only a Boolean true argument starts recording; null or any other value
        // stops it.
        sharedPdfChannel?.handler = { method, arguments, reply ->
            when (method) {
                "getSharedPdfUri" -> reply.success(sharedPdfUri?.toString())
                "getPendingRoute" -> reply.success(pendingRoute)
                "setRecording" -> { setRecording(arguments == true); reply.success(null) }
                else -> reply.error("unimplemented", method, null)
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleSharedPdf(intent)
        intent.getStringExtra("goto")?.takeIf { it.isNotEmpty() }?.let {
            pendingRoute = it
        }
        // This tests the stored field rather than the new intent, so once a PDF has arrived, every
        // later intent fires sharedPdfAvailable again.
        if (sharedPdfUri != null && sharedPdfChannel != null) {
            sharedPdfChannel?.invokeMethod("sharedPdfAvailable", null, null)
        }
        // Because the route is pushed and then cleared, getPendingRoute returns null afterwards.
        pendingRoute?.let { route ->
            routeChannel?.invokeMethod("routeRequested", route, null)
            pendingRoute = null
        }
        handleStopIntent(intent)
    }

    /**
     * Only intents whose type is exactly application/pdf count. SEND reads EXTRA_STREAM and VIEW
     * reads data. A null result keeps the earlier URI.
     */
    fun handleSharedPdf(intent: Intent?) {
        if (intent == null) return
        val mime = intent.type
        if (mime != "application/pdf") return

        val uri = when (intent.action) {
            Intent.ACTION_SEND -> {
                // On API 33 and up the URI is read through StreamExtras; older releases use the
                // deprecated untyped getter.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    StreamExtras.getParcelableStream(intent)
                } else {
                    @Suppress("DEPRECATION")
                    intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
                }
            }
            Intent.ACTION_VIEW -> intent.data
            else -> null
        }
        if (uri != null) {
            sharedPdfUri = uri
        }
    }

    fun handleStopIntent(intent: Intent?) {
        // This action matches the stop PendingIntent built in RecordingService. SINGLE_TOP
        // delivers it here to the running activity; with none left, it creates a new one.
        if (intent?.action == "com.daldatia.daldatia.action.STOP_RECORDING") {
            DiagnosticsLog.log(this, "notif.stopRequested", "")
            stopChannel?.invokeMethod("stopRequested", null, null)
        }
    }

    /**
     * Stopping uses an intent for the same component, so the running service is destroyed and its
     * onDestroy releases the wake lock.
     */
    fun setRecording(on: Boolean) {
        DiagnosticsLog.log(this, "service.request", "on=$on")
        val intent = Intent(this, RecordingService::class.java)
        if (on) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationHelper.startServiceCompat(this, intent)
            } else {
                startService(intent)
            }
        } else {
            stopService(intent)
        }
    }
}
