/*
 * Keeps recording alive in the background as a foreground service with an ongoing notification.
 * Each start command, on API 26 and up, first makes sure the notification channel exists. It then
 * builds one intent that opens MainActivity and one that sends the stop action there, attaches
 * both to the notification and enters the foreground state. A partial wake lock is taken on the
 * first start only and held until onDestroy or its timeout. The other lifecycle callbacks only
 * write to DiagnosticsLog.
 */
package com.daldatia.daldatia

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Icon
import android.os.Build
import android.os.IBinder
import android.os.PowerManager

class RecordingService : Service() {

    companion object {
        /**
         * Every start command reuses this id, so repeated starts replace the one notification
         * instead of adding more.
         */
        private const val NOTIFICATION_ID = 42
    }

    private var wakeLock: PowerManager.WakeLock? = null

    override fun onDestroy() {
        DiagnosticsLog.log(this, "service.destroy", "")
        // Releasing a timed wake lock after it has already expired throws; the catch lets
        // destruction continue.
        try {
            wakeLock?.release()
        } catch (_: Exception) {
        }
        wakeLock = null
        super.onDestroy()
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        DiagnosticsLog.log(this, "service.taskRemoved", "")
        super.onTaskRemoved(rootIntent)
    }

    override fun onTrimMemory(level: Int) {
        DiagnosticsLog.log(this, "service.trimMemory", "level=$level")
        super.onTrimMemory(level)
    }

    /**
     * Binding returns null; the service only runs while started.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            NotificationSetup.prepare()
            manager.createNotificationChannel(NotificationHelper.createChannel())
        }

        // Stop intent
        val stopIntent = Intent(this, MainActivity::class.java).apply {
            action = "com.daldatia.daldatia.action.STOP_RECORDING"
            this.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        // The request codes 1 and 2 keep the stop and open PendingIntents apart.
        val stopPending = PendingIntent.getActivity(
            this, 1, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Tap notification -> open app
        val openIntent = Intent(this, MainActivity::class.java).apply {
            this.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        val openPending = PendingIntent.getActivity(
            this, 2, openIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val builder = NotificationHelper.builder(this)
            .setContentTitle("DaldaTia optager")
            .setContentText("Holder optagelsen i live i baggrunden")
            .setSmallIcon(android.R.drawable.ic_menu_mylocation)
            .setOngoing(true)
            .setContentIntent(openPending)

        val action = Notification.Action.Builder(
            Icon.createWithResource(this, android.R.drawable.ic_menu_close_clear_cancel),
            "Stop optagelse",
            stopPending
        ).build()
        val notification = builder.addAction(action).build()

        // This is called on every start command, so a service launched through a foreground-start
        // path is promoted each time.
        startForeground(NOTIFICATION_ID, notification)

        // The guard stops repeated start commands from taking extra locks. 12 × 60 × 60 × 1000
        // gives a timeout of 43,200,000 ms.
        if (wakeLock == null) {
            val pm = getSystemService(Context.POWER_SERVICE) as PowerManager
            val wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "daldatia:recording")
            // 12 timer.
            wl.acquire(12 * 60 * 60 * 1000L)
            wakeLock = wl
        }

        DiagnosticsLog.log(this, "service.start", "startId=$startId flags=$flags restarted=${intent == null}")

        // START_STICKY lets the system recreate the service with a null intent, which the log
        // above records as restarted=true.
        return START_STICKY
    }
}
